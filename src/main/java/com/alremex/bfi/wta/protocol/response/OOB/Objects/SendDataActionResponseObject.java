/*
 * Generic response that adds a parameters value of a caller-chosen type T.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

public class SendDataActionResponseObject<T> extends CommonServerResponse{
    /**
     * Gson needs the full parameterized type, such as one from a TypeToken, to build T; with only
     * the raw class, a JSON object lands here as a map.
     */
    @SerializedName("parameters")
    private T parameters;

    public T getParameters() {
        return this.parameters;
    }

    public void setParameters(T parameters) {
        this.parameters = parameters;
    }

}
