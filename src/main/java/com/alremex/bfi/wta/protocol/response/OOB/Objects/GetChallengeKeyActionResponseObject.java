/*
 * Challenge-key response with an auth context and two trusted-data wrappers, one for the auth
 * context and one for the challenge key, next to the common return code and label. All three are
 * plain fields that Gson fills by their JSON key.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAAuthContext;
import com.alremex.bfi.sea.protocol.common.SEATrustedData;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

public class GetChallengeKeyActionResponseObject extends CommonServerResponse{
    @SerializedName("seaAuthContext")
    private SEAAuthContext seaAuthContext;
    /**
     * Has the same SEATrustedData type as seaTrustedChallengeKey, so only the JSON key tells them
     * apart; swapping the annotation values would silently swap the contents.
     */
    @SerializedName("seaTrustedAuthContext")
    private SEATrustedData seaTrustedAuthContext;
    @SerializedName("seaTrustedChallengeKey")
    private SEATrustedData seaTrustedChallengeKey;

    public SEAAuthContext getSeaAuthContext() {
        return this.seaAuthContext;
    }

    public SEATrustedData getSeaTrustedAuthContext() {
        return this.seaTrustedAuthContext;
    }

    public SEATrustedData getSeaTrustedChallengeKey() {
        return this.seaTrustedChallengeKey;
    }

    public void setSeaAuthContext(SEAAuthContext seaAuthContext) {
        this.seaAuthContext = seaAuthContext;
    }

    public void setSeaTrustedAuthContext(SEATrustedData seaTrustedAuthContext) {
        this.seaTrustedAuthContext = seaTrustedAuthContext;
    }

    public void setSeaTrustedChallengeKey(SEATrustedData seaTrustedChallengeKey) {
        this.seaTrustedChallengeKey = seaTrustedChallengeKey;
    }

}
