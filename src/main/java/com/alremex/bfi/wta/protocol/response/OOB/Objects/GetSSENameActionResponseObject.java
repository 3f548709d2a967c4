/*
 * Response that adds a single sseName string, taken from the JSON key of the same name, to the
 * common return code and label.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

public class GetSSENameActionResponseObject extends CommonServerResponse{
    @SerializedName("sseName")
    private String sseName;

    public String getSseName() {
        return this.sseName;
    }

    public void setSseName(String sseName) {
        this.sseName = sseName;
    }

}
