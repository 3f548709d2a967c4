/*
 * doInBackground fetches the token (a blocking call), saves it and sends it. onPostExecute then
 * reports on the main thread to whichever listener the manager holds at that moment.
 */
package com.teldatec.pushnotifs;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Map;

/**
 * Gets a push token for the configured sender, stores it, sends it to the backend with the extra
 * parameters and tells the manager's listener.
 */
class RegisterTask extends AsyncTask<Void, Void, String> {

    private final TeldatecPushNotifManager manager;
    private final Context context;
    private final Map extras;
    /**
     * Message of the exception caught in doInBackground, read later by onPostExecute.
     */
    private String error;

    RegisterTask(TeldatecPushNotifManager manager, Context context, Map extras) {
        this.manager = manager;
        // Only the application context is kept, so the task holds no reference to the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.extras = extras;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            String token = FirebaseInstanceId.getInstance().getToken(SdkConfig.getInstance().getSenderId(), "FCM");
            // Saved before the backend call: if sending throws, the token stays stored while the
            // listener is told of failure.
            manager.saveRegistration(context, token, extras);
            manager.sendRegistrationIdToBackend(token, extras, context);
            return token;
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null".
            error = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String token) {
        TeldatecPushRegisterListener listener = manager.getRegisterListener();
        // With no listener registered, the outcome is simply dropped.
        if (listener == null) return;
        // Any null token is reported as failure; if getToken itself returned null, error is still
        // null here.
        if (token != null) {
            listener.onRegisterSuccess(token);
        } else {
            listener.onRegisterFailure(error);
        }
    }
}
