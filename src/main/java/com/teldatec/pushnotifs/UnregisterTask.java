/*
 * On a background thread, deletes the token for the configured sender and logs any failure, then
 * clears the saved registration.
 */
package com.teldatec.pushnotifs;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Drops the push token and forgets the stored registration.
 */
class UnregisterTask extends AsyncTask<Void, Void, Void> {

    private final TeldatecPushNotifManager manager;
    private final Context context;

    UnregisterTask(TeldatecPushNotifManager manager, Context context) {
        this.manager = manager;
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            FirebaseInstanceId.getInstance().deleteToken(SdkConfig.getInstance().getSenderId(), "FCM");
        } catch (Exception e) {
            PushLog.warnWithException("unregister", e);
        }
        // Reached even when deleteToken throws, so the stored registration is cleared either way.
        manager.clearRegistration(context);
        return null;
    }
}
