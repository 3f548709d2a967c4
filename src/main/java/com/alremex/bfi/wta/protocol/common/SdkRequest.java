package com.alremex.bfi.wta.protocol.common;

/**
 * Request handed to the SDK: the calling context's name and a typed payload.
 */
public class SdkRequest<T> {

    private String context;

    private T request;

    /**
     * This constructor leaves both the context and the request null.
     */
    public SdkRequest() {
    }

    public SdkRequest(String context, T request) {
        this.context = context;
        this.request = request;
    }
}
