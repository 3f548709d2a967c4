/*
 * Dynamic-keyboard response that adds a single positionCVD string to the common return code and
 * label.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

public class GetDynamicKeyboardActionResponseObject extends CommonServerResponse{
    /**
     * Stored as received; this class parses nothing out of the string.
     */
    @SerializedName("positionCVD")
    private String positionCVD;

    public String getPositionCVD() {
        return this.positionCVD;
    }

    public void setPositionCVD(String positionCVD) {
        this.positionCVD = positionCVD;
    }

}
