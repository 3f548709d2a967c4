/*
 * Turns each incoming FCM message into a plugin event and handles token refresh. A message whose
 * data holds a non-empty "idProfil" becomes ON_NOTIFICATION_RECEIVED, and any other message
 * becomes ON_OOB_NOTIFICATION_RECEIVED. Both events carry the sender, every data pair, and the
 * notification body and title when present. New tokens are saved under "registrationId" in the
 * "cdn_push_notifications" preferences, then sent as ON_PUSH_TOKEN_RECEIVED. All events go through
 * BasePlugin's static plugin context, which must be set first.
 */
package com.ixrito.composer.coreapi.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.util.Map;

public class CDNFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG 				= "CDNFirebaseMessaging";

    public static final String CDN_PUSH_NOTIFICATIONS 	= "cdn_push_notifications";
    public static final String DEEPLINK 			= "deeplink";

    public static final String IDPROFIL 		= "idProfil";
    public static final String IDALSMESSAGE 	= "idAlsMessage";
    public static final String IDALSNOTIFICATION = "idAlsNotification";
    public static final String IDMENU 			= "idMenu";

    /**
     * Fills the event in a fixed order: the sender under "from", then each data pair under its own
     * key, then the notification body and title.
     */
    private void broadcastNotification(EventType eventType, RemoteMessage message) {

        Event evt = eventType.getEvent();
        evt.withInfo("from", message.getFrom());
        Map<String, String> data = message.getData();
        if (message.getData().size()>0) {
            for (Map.Entry<String,String> entry : data.entrySet()) {
                evt.withInfo(entry.getKey(), entry.getValue());
            }
        }

        // getNotification() is null for data-only messages, so it is checked before its body or
        // title are read, and each field is added only when non-null.
        if ((message.getNotification()!=null) && (message.getNotification().getBody()!=null)) {
            evt.withInfo("body", message.getNotification().getBody());
        }
        if ((message.getNotification()!=null) && (message.getNotification().getTitle()!=null)) {
            evt.withInfo("title", message.getNotification().getTitle());
        }

        BasePlugin.getPluginContext().sendEvent(evt);
    }

    /**
     * Method to save registration id from FCM
     *
     * @param regId registration id
     */
    private void saveRegistrationId(String regId) {
        SharedPreferences prefs;
        Context context = BasePlugin.getPluginContext().getApplication();
        prefs = context.getSharedPreferences(
                CDN_PUSH_NOTIFICATIONS, Context.MODE_PRIVATE);


        if (prefs != null) {
            prefs.edit().putString("registrationId", regId).apply();
        }
    }

    /**
     * Method to send ON_PUSH_TOKEN_RECEIVED event to the plugin context
     *
     * @param token token received from FCM
     */
    private void sendTokenRefreshEvent(String token) {
        Event evt = EventType.ON_PUSH_TOKEN_RECEIVED.getEvent();
        evt.withInfo("token", token);
        BasePlugin.getPluginContext().sendEvent(evt);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // get returns null when the key is absent, and TextUtils.isEmpty treats both null and ""
        // as empty. For example, data {"idProfil":"42"} yields ON_NOTIFICATION_RECEIVED, while {}
        // or {"idProfil":""} yields the out-of-band event.
        String idProfil = message.getData().get(IDPROFIL);
                if (!TextUtils.isEmpty(idProfil)) {
                    broadcastNotification(EventType.ON_NOTIFICATION_RECEIVED, message);
                } else {
                    // OOB Notification
                    broadcastNotification(EventType.ON_OOB_NOTIFICATION_RECEIVED, message);
                }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        CdnLog.d("CDNFirebaseMessagingService",  "** onTokenRefresh() - Refreshed token received");

        // Stored before the event is sent, matching the order in the token service.
        saveRegistrationId(token);

        sendTokenRefreshEvent(token);
    }
}
