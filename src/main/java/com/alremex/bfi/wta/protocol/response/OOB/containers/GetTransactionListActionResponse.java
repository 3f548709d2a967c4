/*
 * Wraps a GetTransactionListActionResponseObject under the JSON key "response" so Gson can convert
 * the message in either direction.
 */
package com.alremex.bfi.wta.protocol.response.OOB.containers;

import com.alremex.bfi.wta.protocol.response.OOB.Objects.GetTransactionListActionResponseObject;
import com.google.gson.annotations.SerializedName;

public class GetTransactionListActionResponse {

    /**
     * Package-private, so classes in the same package may set it without the setter; null until
     * assigned.
     */
    @SerializedName("response")
    GetTransactionListActionResponseObject response;

    public GetTransactionListActionResponseObject getResponse() {
        return response;
    }

    public void setResponse(GetTransactionListActionResponseObject response) {
        this.response = response;
    }


}
