/*
 * Generic envelope whose JSON key "response" holds a SendDataActionResponseObject parameterized by
 * T.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.SendDataActionResponseObject;
import com.google.gson.annotations.SerializedName;

public class SendDataActionResponse<T> {

    /**
     * Because erasure drops T at run time, Gson needs the full parameterized type, such as a
     * TypeToken, to build the right T.
     */
    @SerializedName("response")
    private SendDataActionResponseObject<T> response;

    public SendDataActionResponseObject<T> getResponse() {
        return response;
    }

    public void setResponse(SendDataActionResponseObject<T> response) {
        this.response = response;
    }
}
