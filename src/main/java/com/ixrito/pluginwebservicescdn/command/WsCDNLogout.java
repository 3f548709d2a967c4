/*
 * Logs the user out by calling the configured logout URL with an HTML response type, then clears
 * session state and notifies the UI through events. On each emitted result, whatever its state,
 * cookies are cleared apart from a fixed set of names, the auth globals are reset and logout
 * events are sent. On an error, the UI is told to hide the progress bar and show the logout button
 * again.
 */
package com.ixrito.pluginwebservicescdn.command;

import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;

import rx.Observable;
import rx.functions.Action1;

/**
 * Logout command
 */
public class WsCDNLogout extends BaseCommand {

	private static final String TAG = "WsCDNLogout";

  @Override
  public boolean checkParameters() {
      // No parameters are needed, so validation always passes.
      return true;
  }

  @Override
	public Observable<ActionResult> runAsPromise() {
		final PluginContext ctx = BasePlugin.getPluginContext();
		CommandRequest request = new CommandRequest(WebservicesCdnPlugin.getConsumedCommand("WsGetCommand"));
		String baseUrl = WebservicesCdnPlugin.getConfiguration("wsBaseUrl");
		final String url = baseUrl + WebservicesCdnPlugin.getConfiguration("wsLogoutUrl");
		request.getParameters().putString("url", url);
		request.getParameters().putString("responseType", "html");

    return ctx.runCommand(request).doOnNext(new Action1<ActionResult>() {
			@Override
			public void call(ActionResult actionResult) {
				CdnLog.d(TAG, actionResult.getData().toString());
				// The names listed after the URL are passed as the cookies to keep.
				CookieStore.getInstance().clearExcept(url, "JPC_EAI", "COOKIE_KEY_FLAG_IDENTIFIANT_STUB", "STRURIA", "UTI_APP", "PROVENANCE", "eu-consent", "APP_VERSION");
				BasePlugin.getPluginContext().setSharedGlobalVariable("isSelectedProfileExist", null);
				BasePlugin.getPluginContext().setSharedGlobalVariable("isAuth", null);
				// Hides the logout button before ON_LOGOUT is broadcast.
				Event hideLogoutButtonEvent = EventType.ON_CUSTOM_EVENT.getEvent().withInfo("hide_logout_button", "true");
				ctx.sendEvent(hideLogoutButtonEvent);
				ctx.sendEvent(EventType.ON_LOGOUT.getEvent());
			}
		}).doOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				CdnLog.d(TAG, "Webservice call KO", throwable);
				Event errorEvent = EventType.ON_CUSTOM_EVENT.getEvent()
						.withInfo("hide_logout_progressbar", "true").withInfo("hide_logout_button", "false");
				// doOnError only observes the failure: the error still reaches the subscriber
				// after this event is sent.
				ctx.sendEvent(errorEvent);
			}
		});
	}
}
