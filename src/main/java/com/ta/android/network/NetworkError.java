package com.ta.android.network;

/**
 * A request that got no usable answer from the server, with the reason.
 */
public class NetworkError {

    /**
     * Only the reason text; unlike NetworkStatus there is no code.
     */
    private final String label;

    public NetworkError(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
