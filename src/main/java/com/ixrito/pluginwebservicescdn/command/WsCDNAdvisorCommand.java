/*
 * Fetches the client advisor profile from the CEP web service, copies selected fields into a
 * Bundle, saves them as user preferences and returns them in the result. runAsPromise overrides
 * the base request: it issues WsGetCommand with only a URL, then maps the response through
 * getCepInformation and setUserPreferences. The preference write is started but not awaited, so
 * the returned result does not show whether saving succeeded.
 */
package com.ixrito.pluginwebservicescdn.command;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;
import com.ixrito.pluginwebservicescdn.helpers.WsCdnWebservicesHelper;

import rx.Observable;
import rx.functions.Func1;

public class WsCDNAdvisorCommand extends WsCDNBase {

	/**
	 * Maps response field names to the bundle keys used both for preferences and for the returned
	 * result, e.g. "numTelephone" becomes "cepTelephone"; each value is whatever
	 * WsCdnWebservicesHelper.getField returns for that field.
	 */
	private Bundle getCepInformation(JsonObject donnees) {
		Bundle bundle = new Bundle();
		bundle.putString("cepNom", WsCdnWebservicesHelper.getField(donnees, "nom"));
		bundle.putString("cepPrenom", WsCdnWebservicesHelper.getField(donnees, "prenom"));
		bundle.putString("cepTelephone", WsCdnWebservicesHelper.getField(donnees, "numTelephone"));
		bundle.putString("cepEmail", WsCdnWebservicesHelper.getField(donnees, "email"));
		bundle.putString("cepProfessionnel", WsCdnWebservicesHelper.getField(donnees, "clientPro"));
		bundle.putString("cepVersion", WsCdnWebservicesHelper.getField(donnees, "version"));
		bundle.putString("hasCep", WsCdnWebservicesHelper.getField(donnees, "hasCep"));
		return bundle;
	}

	private void setUserPreferences(Bundle bundle, PluginContext ctx) {
		CommandRequest request = new CommandRequest(
				WebservicesCdnPlugin.getConsumedCommand("CurrentProfileSetUserPreferencesCommand"));
		request.getParameters().putBundle("entries", bundle);
		// Subscribing with a DefaultObserver starts the command, but its outcome is never passed
		// back to the caller.
		DefaultObserver<ActionResult> observer = new DefaultObserver<>();
		ctx.runCommand(request).subscribe(observer);
	}

		
	@Override
	protected String getWsPath() {
		return WebservicesCdnPlugin.getConfiguration("wsCepUrl");
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		/* return an observable on ActionResult */
		/*
		 * 1. call webservice command 2. parse result 3. return Observable<ActionResult>
		 */
		final PluginContext ctx = BasePlugin.getPluginContext();
		CommandRequest request = new CommandRequest(WebservicesCdnPlugin.getConsumedCommand("WsGetCommand"));
		String baseUrl = WebservicesCdnPlugin.getConfiguration("wsBaseUrl");
		String wsUrl = WebservicesCdnPlugin.getConfiguration("wsCepUrl");
		// The base URL and the CEP path are joined with no separator, so the configured values
		// must already fit together.
		String url = baseUrl + wsUrl;
		request.getParameters().putString("url", url);

		return ctx.runCommand(request).map(new Func1<ActionResult, ActionResult>() {
			@Override
			public ActionResult call(ActionResult actionResult) {
				/* parse json data */
				Gson gson = new Gson();
				// The incoming result's state is not checked. A missing "result" string makes
				// fromJson return null, which falls through to FAILED. A body that is not a JSON
				// object throws, and the exception becomes an error on the returned observable.
				JsonElement element = gson.fromJson(actionResult.getData()
						.getString("result"), JsonElement.class);
				if (element != null) {
					JsonObject jsonDatas = element.getAsJsonObject().getAsJsonObject("donnees");
					if (jsonDatas != null) {
						Bundle cepInfos = getCepInformation(jsonDatas);
						setUserPreferences(cepInfos, ctx);					
						ActionResult realResult = new ActionResult(ActionResult.ActionResultState.SUCCEED);
						realResult.getData().putBundle("cepProfile", cepInfos);
						return realResult;
					}
				}
				return new ActionResult(ActionResult.ActionResultState.FAILED);
			}
		});
	}
}
