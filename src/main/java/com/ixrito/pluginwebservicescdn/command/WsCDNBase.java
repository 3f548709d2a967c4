/*
 * Shared base for the CDN web service commands. checkParameters records the requested response
 * type. The default runAsPromise issues a GET through WsGetCommand to wsBaseUrl plus the
 * subclass's getWsPath, forwarding the caller's headers and params. Subclasses may override
 * runAsPromise and bypass these parameters.
 */
package com.ixrito.pluginwebservicescdn.command;

import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;

import java.util.HashMap;

import rx.Observable;

public abstract class WsCDNBase extends BaseCommand {

	/**
	 * Assigned in runAsPromise or in a subclass override, and null before that; subclasses read it
	 * only after assigning it.
	 */
	protected String baseUrl;
	private String mResponseType;

	@Override
	public boolean checkParameters() {
		// Defaults to "json" when the caller gives none.
		mResponseType = parameters.getString("responseType", "json");
		return true;
	}

	protected abstract String getWsPath();

	@Override
	public Observable<ActionResult> runAsPromise() {
		CommandRequest req = new CommandRequest(WebservicesCdnPlugin.getConsumedCommand("WsGetCommand"));
		req.getParameters().putString("method", "get");
		req.getParameters().putString("responseType", mResponseType);
		baseUrl = WebservicesCdnPlugin.getConfiguration("wsBaseUrl");
		HashMap headers = (HashMap) parameters.getSerializable("headers");
		HashMap params = (HashMap) parameters.getSerializable("params");
		String url = baseUrl + this.getWsPath();
		req.getParameters().putString("url", url);
		// Absent or empty maps are left out, so WsGetCommand receives no "headers" or "params"
		// entry at all.
		if (headers != null && !headers.isEmpty()) {
			req.getParameters().putSerializable("headers", headers);
		}
		if (params != null && !params.isEmpty()) {
			req.getParameters().putSerializable("params", params);
		}
		PluginContext pluginContext = BasePlugin.getPluginContext();
		return pluginContext.runCommand(req);
	}
}
