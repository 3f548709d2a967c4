/*
 * Authentication response that adds a plain-text level-2 script string and a mobile proof object
 * to the common return code and label, mapped from the two JSON keys below.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAProofMobile;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

public class AuthenticationActionResponseObject extends CommonServerResponse{
    @SerializedName("plainTextScriptTRCLevel2")
    private String plainTextScriptTRCLevel2;
    @SerializedName("seaProofMobile")
    private SEAProofMobile seaProofMobile;

    /**
     * The accessor casing differs from the field, but Gson binds through the field's annotation,
     * so renaming accessors does not change parsing.
     */
    public String getPlaintextScriptTRCLevel2() {
        return this.plainTextScriptTRCLevel2;
    }

    public SEAProofMobile getSeaProofMobile() {
        return this.seaProofMobile;
    }

    public void setPlaintextScriptTRCLevel2(String plainTextScriptTRCLevel2) {
        this.plainTextScriptTRCLevel2 = plainTextScriptTRCLevel2;
    }

    public void setSeaProofMobile(SEAProofMobile seaProofMobile) {
        this.seaProofMobile = seaProofMobile;
    }

}
