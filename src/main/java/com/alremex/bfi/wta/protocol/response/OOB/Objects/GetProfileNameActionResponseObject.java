/*
 * Response that adds one profileName string to the common return code and label.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

public class GetProfileNameActionResponseObject extends CommonServerResponse{
    @SerializedName("profileName")
    private String profileName;

    /**
     * Accessor pair for the profileName field, which is read from the JSON key profileName.
     */
    public String getSseName() {
        return this.profileName;
    }

    public void setSseName(String profileName) {
        this.profileName = profileName;
    }

}
