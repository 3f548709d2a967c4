/*
 * Fetches the number of contracts, saves it as the "nbContracts" user preference, then broadcasts
 * events so the ring button and the menu refresh. The events are sent only after the preference
 * call, and only when a successful response has a "donnees" value. Any other outcome maps to
 * FAILED.
 */
package com.ixrito.pluginwebservicescdn.command;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;
import com.ixrito.pluginwebservicescdn.helpers.WsCdnWebservicesHelper;

import rx.Observable;
import rx.functions.Func1;

public class WsCDNContractsCommand extends WsCDNBase {

	private void sendClocheButtonUpdateEvent() {
		// Clears any info already attached to the event before sending it, so stale data is not
		// broadcast.
		Event event = EventType.ON_REFRESH_RING_BUTTON.getEvent();
		event.clearInfo();
		BasePlugin.getPluginContext().sendEvent(event);
	}

	private void sendMenuUpdateEvent() {
		Event boradcastEventMenu = EventType.ON_CUSTOM_EVENT.getEvent();
		boradcastEventMenu.clearInfo();
		// The value returned by withInfo is kept, because that returned event is the one that gets
		// sent.
		boradcastEventMenu = boradcastEventMenu.withInfo("update_menu", "true");
		BasePlugin.getPluginContext().sendEvent(boradcastEventMenu);
	}

	@Override
	protected String getWsPath() {
		return WebservicesCdnPlugin.getConfiguration("wsContracts");
	}

	@Override
	public Observable<ActionResult> runAsPromise() {
		/* return an observable on ActionResult */
		/*
		 * 1. call webservice command 2. parse result 3. return Observable<ActionResult>
		 */
		final PluginContext pluginContext = BasePlugin.getPluginContext();
		CommandRequest request = new CommandRequest(WebservicesCdnPlugin.getConsumedCommand("WsGetCommand"));
		baseUrl = WebservicesCdnPlugin.getConfiguration("wsBaseUrl");
		String wsUrl = getWsPath();
		String url = baseUrl + wsUrl;
		request.getParameters().putString("url", url);
		return pluginContext.runCommand(request).map(new Func1<ActionResult, ActionResult>() {
			@Override
			public ActionResult call(ActionResult actionResult) {
				if (actionResult.getState().equals(ActionResult.ActionResultState.SUCCEED)) {
					String jsonData = actionResult.getData().getString("result");
					Gson gson = new Gson();
					// Only SUCCEED responses are parsed. A null "result" string makes fromJson
					// return null, the next line then throws, and subscribers receive that as an
					// error.
					JsonElement element = gson.fromJson(jsonData, JsonElement.class);
					JsonElement jsonDatas = element.getAsJsonObject().get("donnees");
					if (jsonDatas != null) {
						// "donnees" is read as a number and stored as text, e.g. 3 is saved as
						// "3".
						int size = jsonDatas.getAsInt();
						Bundle bundle = new Bundle();
						bundle.putString("nbContracts", String.valueOf(size));
						WsCdnWebservicesHelper.setUserPreferences(bundle);
						sendClocheButtonUpdateEvent();
						sendMenuUpdateEvent();
						return new ActionResult(ActionResult.ActionResultState.SUCCEED);
					}
				}
				return new ActionResult(ActionResult.ActionResultState.FAILED);
			}
		});
	}		
}
