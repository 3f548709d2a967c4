/*
 * Refusal response that adds one mobile proof object to the common return code and label.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAProofMobile;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

public class RefusalActionResponseObject  extends CommonServerResponse{
    /**
     * The JSON key is seaProof, not seaProofMobile as in the authentication response, though both
     * use the SEAProofMobile type.
     */
    @SerializedName("seaProof")
    private SEAProofMobile seaProof;

    public SEAProofMobile getSeaProof() {
        return this.seaProof;
    }

    public void setSeaProof(SEAProofMobile seaProof) {
        this.seaProof = seaProof;
    }

}
