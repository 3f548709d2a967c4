/*
 * Calls TeldatecPushNotifManager.sendPostRequest on AsyncTask's background thread with the
 * context, URL and parameters given at construction; it returns and reports nothing.
 */
package com.teldatec.pushnotifs;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

/**
 * Posts the form parameters to the push backend off the main thread.
 */
class RegistrationSyncTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String url;
    private final Map params;

    RegistrationSyncTask(Context context, String url, Map params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        TeldatecPushNotifManager.sendPostRequest(context, url, params);
        return null;
    }
}
