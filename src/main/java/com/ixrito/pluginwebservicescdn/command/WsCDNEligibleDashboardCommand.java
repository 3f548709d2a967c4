/*
 * Asks the web service whether the user is eligible for the dashboard. A true "donnees" field maps
 * to SUCCEED; false, a missing field or an empty body map to FAILED.
 */
package com.ixrito.pluginwebservicescdn.command;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;

import rx.Observable;
import rx.functions.Func1;

public class WsCDNEligibleDashboardCommand  extends WsCDNBase {

	@Override
	protected String getWsPath() {
		return WebservicesCdnPlugin.getConfiguration("wsEligibleDashboard");
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		/* return an observable on ActionResult */
		/*
		 * 1. call webservice command 2. parse result 3. return Observable<ActionResult>
		 */
		final PluginContext pluginContext = BasePlugin.getPluginContext();
		CommandRequest request = new CommandRequest(WebservicesCdnPlugin.getConsumedCommand("WsGetCommand"));
		// This is a local variable, so the inherited baseUrl field is left unset.
		String baseUrl = WebservicesCdnPlugin.getConfiguration("wsBaseUrl");
		String wsUrl = getWsPath();
		String url = baseUrl + wsUrl;
		request.getParameters().putString("url", url);

		return pluginContext.runCommand(request).map(new Func1<ActionResult, ActionResult>() {
			@Override
			public ActionResult call(ActionResult actionResult) {
				// The state of the incoming result is not checked; the "result" string is parsed
				// whatever that state is.
				String jsonData = actionResult.getData().getString("result");
				Gson gson = new Gson();
				// The cast throws ClassCastException if the body is not an object, and a
				// missing or empty body yields FAILED.
				JsonObject element = (JsonObject) gson.fromJson(jsonData, JsonElement.class);
				if (element == null) {
					return new ActionResult(ActionResult.ActionResultState.FAILED);
				}
				JsonElement jsonDatas = element.get("donnees");
				// A body without "donnees" counts as not eligible.
				if (jsonDatas == null) {
					return new ActionResult(ActionResult.ActionResultState.FAILED);
				}
				// getAsBoolean throws when "donnees" is JSON null, an object or an array, and
				// subscribers receive that exception as an error.
				if  (jsonDatas.getAsBoolean()) {
					return new ActionResult(ActionResult.ActionResultState.SUCCEED);
				} else {
					return new ActionResult(ActionResult.ActionResultState.FAILED);
				}
			}
		});
	}
}
