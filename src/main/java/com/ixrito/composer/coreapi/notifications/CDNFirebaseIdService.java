/*
 * Receives refreshed Firebase Cloud Messaging tokens. Each token is stored under "registrationId"
 * in the private "cdn_push_notifications" preferences of the plugin context's application. It is
 * then broadcast to the plugin context as an ON_PUSH_TOKEN_RECEIVED event carrying it under
 * "token". Both steps reach the static plugin context held by BasePlugin, so that context must be
 * set before a token arrives.
 */
package com.ixrito.composer.coreapi.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

public class CDNFirebaseIdService extends FirebaseMessagingService {

    /**
     * Same preferences file name as the messaging service uses, so both services write the same
     * stored id.
     */
    public static final String CDN_PUSH_NOTIFICATIONS = "cdn_push_notifications";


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
            // apply() replaces any earlier id in memory at once and writes to disk in the
            // background.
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
    public void onNewToken(String token) {
        super.onNewToken(token);
        CdnLog.d("CDNFirebaseMessagingService",  "** onTokenRefresh() - Refreshed token received");

        // Saved before the event goes out, so listeners handling the event can already read the
        // new id from the preferences.
        saveRegistrationId(token);

        sendTokenRefreshEvent(token);
    }
}
