/*
 * Holds a single seaId string and, unlike the other response objects, carries no return code or
 * label.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.google.gson.annotations.SerializedName;

public class VerifyMultiProfilesSendDataResponseObject {

    @SerializedName("seaId")
    private String seaId;

    public String getSeaId() {
        return this.seaId;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

}
