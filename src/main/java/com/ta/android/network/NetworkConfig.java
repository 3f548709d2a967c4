package com.ta.android.network;

/**
 * Settings of the network client: the time allowed to connect and to read an answer.
 */
public class NetworkConfig {

    /**
     * Kept as given, in milliseconds; zero or negative is not checked.
     */
    private final int timeoutMillis;

    public NetworkConfig(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
