package oob.sdk.client.api;

import android.content.Context;

import app.sdk.SdkClient;

/**
 * The application's single access to the out-of-band SDK: it builds the SDK client once the
 * application context is known.
 */
public final class SdkInstance {

    /**
     * Created eagerly and final, so getInstance needs no locking.
     */
    private static final SdkInstance INSTANCE = new SdkInstance();

    private SdkClient client;

    private SdkInstance() {
    }

    public static SdkInstance getInstance() {
        return INSTANCE;
    }

    /**
     * Null until init has run.
     */
    public SdkClient getClient() {
        return client;
    }

    /**
     * Builds a new SDK client, which resets the SDK's shared state.
     */
    public void init(Context context) {
        // Each call replaces the client. The application context keeps no activity alive.
        client = new SdkClient.Builder(context.getApplicationContext()).build();
    }
}
