/*
 * Fetches the count of transfers awaiting validation and shows it as a menu badge. The count is
 * first stored in the current profile's memory, and the main menu badge is updated only once that
 * store command completes. The web service response is passed through unchanged whether or not it
 * held a count.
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
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * ws to get number of transfers to be validated
 * 
 *
 */
public class WsCDNNumberOfTransfersCommand extends WsCDNBase {

  private static final String TAG = "WsCDNNbOfTransfersCmd";

  public static final String KEY_ENTRIES = "entries";

  private static final String BADGE_VALUE_KEY = "cdnTransferToValidate_menu_entry_badge_count";

  @Override
  protected String getWsPath() {
      return WebservicesCdnPlugin.getConfiguration("wsNotifUrl");
  }

  /**
   * Builds, but does not run, a memory write that stores the count as text under the badge key,
   * e.g. 3 becomes "3".
   */
  private CommandRequest createCommandSettingBadgeValue(int badgeValue) {
    CommandRequest preferencesRequest = new CommandRequest(
        WebservicesCdnPlugin.getConsumedCommand("CurrentProfileSetMemoryCommand"));

    Bundle bundle = new Bundle();
    bundle.putString(BADGE_VALUE_KEY, "" + badgeValue);
    preferencesRequest.getParameters().putBundle(KEY_ENTRIES, bundle);
    return preferencesRequest;
  }

    @Override
    public Observable<ActionResult> runAsPromise() {
	final PluginContext ctx = BasePlugin.getPluginContext();
	CommandRequest request = new CommandRequest(WebservicesCdnPlugin.getConsumedCommand("WsGetCommand"));
	String baseUrl = WebservicesCdnPlugin.getConfiguration("wsBaseUrl");
        // Reads wsNotifUrl directly, the same key that getWsPath returns.
        String wsUrl = WebservicesCdnPlugin.getConfiguration("wsNotifUrl");
        String url = baseUrl + wsUrl;
        request.getParameters().putString("url", url);

	return ctx.runCommand(request).map(new Func1<ActionResult, ActionResult>() {
	    @Override
	    public ActionResult call(ActionResult actionResult) {
		Gson gson = new Gson();
		// Unlike the other commands, this reads "data" rather than "donnees". Any exception while
		// parsing propagates as an error, which the doOnError step below logs.
		JsonObject jsonDatas = gson.fromJson(actionResult.getData().getString("result"), JsonElement.class)
				.getAsJsonObject().getAsJsonObject("data");
		if (jsonDatas == null) {
			return new ActionResult(ActionResult.ActionResultState.FAILED);
		}
		// Without "nombreVirements", neither the stored value nor the badge is changed.
		if (jsonDatas.get("nombreVirements") != null) {
		    final int nbVirements = jsonDatas.get("nombreVirements").getAsInt();
		    CommandRequest request = createCommandSettingBadgeValue(nbVirements);
			ctx.runCommand(request)
					.doOnCompleted(new Action0() {
						@Override
						public void call() {
							ctx.setBadgeOfMainMenuItem("cdnTransferToValidate", nbVirements);
						}
					})
					.subscribe(new DefaultObserver<>());
									
		}
	    	// The original result is returned unchanged whenever a "data" object is present.
	    	return actionResult;
	    }
	}).doOnError(new Action1<Throwable>() {
	    @Override
	    public void call(Throwable throwable) {
		// Logs the failure only; the error is still delivered to the subscriber.
		CdnLog.d(TAG, "Webservice call KO", throwable);
	    }
	});
    }

}
