/*
 * Response that carries auth data, a trusted-data wrapper and a list of user data returns
 * alongside the common return code and label. Gson sets each field from the JSON key in its
 * annotation, and the accessors only read or replace the stored reference.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAAuthData;
import com.alremex.bfi.sea.protocol.common.SEATrustedData;
import com.alremex.bfi.sea.protocol.common.SEAUserDataReturn;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegisterAFActionResponseObject extends CommonServerResponse{
    @SerializedName("seaAuthData")
    private SEAAuthData seaAuthData;
    /**
     * Uses the generic seaTrustedData key, unlike the challenge-key response, which splits the
     * same type across two named keys.
     */
    @SerializedName("seaTrustedData")
    private SEATrustedData seaTrustedData;
    @SerializedName("seaUserDataReturnList")
    private List<SEAUserDataReturn> seaUserDataReturnList;

    public SEAAuthData getSeaAuthData() {
        return this.seaAuthData;
    }

    public SEATrustedData getSeaTrustedData() {
        return this.seaTrustedData;
    }

    public List<SEAUserDataReturn> getSeaUserDataReturnList() {
        return this.seaUserDataReturnList;
    }

    public void setSeaAuthData(SEAAuthData seaAuthData) {
        this.seaAuthData = seaAuthData;
    }

    public void setSeaTrustedData(SEATrustedData seaTrustedData) {
        this.seaTrustedData = seaTrustedData;
    }

    public void setSeaUserDataReturnList(List<SEAUserDataReturn> seaUserDataReturnList) {
        this.seaUserDataReturnList = seaUserDataReturnList;
    }

}
