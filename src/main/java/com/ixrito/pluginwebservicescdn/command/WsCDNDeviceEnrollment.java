/*
 * Registers the device for push notifications by POSTing a JSON body with the CDN profile id, OS
 * type, notification opt-in state and Firebase token. The profile id is read synchronously through
 * getPreference before the request is built. Because of this, runAsPromise blocks until that
 * preference command emits.
 */
package com.ixrito.pluginwebservicescdn.command;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

import org.json.JSONObject;

public class WsCDNDeviceEnrollment extends WsCDNBase {
    private static final String TAG = "WsCDNDeviceEnrollment";

    private HashMap<String, String> generateHeaders() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("Content-Type", "application/json; charset=iso-8859-1");
        return map;
    }

    @Override
    protected String getWsPath() {
        return WebservicesCdnPlugin.getConfiguration("wsDeviceEnrollment");
    }

		/**
		 * Blocks the calling thread until the preference command emits its first result. Returns
		 * the value stored under the same key, or null when the command does not succeed.
		 */
		public static String getPreference(String key, boolean isCdnProfile) {
				Observable<ActionResult> prefs = getPrefs(key, isCdnProfile);
				ActionResult res = prefs.toBlocking().first();
				if (res.getState() == ActionResult.ActionResultState.SUCCEED) {
						return res.getData().getString(key);
				} else {
						return null;
				}
		}

		/* Call getPreference (Cdn or App) plugin commands with a given key */
		private static Observable<ActionResult> getPrefs(String key, boolean isCdnProfile) {
				// GetUserPreferencesCommand is the default; isCdnProfile switches to the current
				// profile's preference command.
				String getPreferenceCmd = "GetUserPreferencesCommand";
				if (isCdnProfile)
						getPreferenceCmd = "CurrentProfilePreferencesGetCommand";
				CommandRequest preferencesRequest = new CommandRequest(WebservicesCdnPlugin.getConsumedCommand(getPreferenceCmd));
				preferencesRequest.getParameters().putString("key", key);
				return BasePlugin.getPluginContext().runCommand(preferencesRequest);
		}

		private static JSONObject toJSONObject(Map<String, String> map) {
				return new JSONObject(map);
		}
    @Override
    public Observable<ActionResult> runAsPromise() {
				PluginContext pluginContext = BasePlugin.getPluginContext();

				CommandRequest request = new CommandRequest(WebservicesCdnPlugin.getConsumedCommand("WsPostCommand"));
				// This is a local variable, so the inherited baseUrl field is never set by this
				// command.
				String baseUrl = WebservicesCdnPlugin.getConfiguration("wsBaseUrl");
        String wsUrl = getWsPath();
        String url = baseUrl + wsUrl;
        Map<String, String> body = new HashMap<>();
				body.put("idProfil", getPreference("CDNProfileId", true));
        body.put("osType", "0");
        // Sent as the text "true" or "false", depending on whether notifications are enabled for
        // the application.
        body.put("optIn", Boolean.valueOf(NotificationManagerCompat.from(pluginContext.getApplication()).areNotificationsEnabled()).toString());
        body.put("deviceToken", FirebaseInstanceId.getInstance().getToken());
        String json = toJSONObject(body).toString();
        request.getParameters().putSerializable("headers", generateHeaders());
        request.getParameters().putString("url", url);
        request.getParameters().putString("requestType", "json");
        // The body is passed already serialized as a JSON string, together with requestType
        // "json".
        request.getParameters().putSerializable("jsonParams", json);

        return pluginContext.runCommand(request).map(new Func1<ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult actionResult) {
                // The response content and state are ignored: every emitted result becomes
                // SUCCEED, while errors from the POST still reach the subscriber.
                return new ActionResult(ActionResult.ActionResultState.SUCCEED);
            }
        });

    }




}
