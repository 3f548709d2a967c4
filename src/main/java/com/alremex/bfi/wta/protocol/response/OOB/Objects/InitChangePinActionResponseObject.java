/*
 * Response to starting a PIN change, returning an encrypted level-2 script string, a seed, an auth
 * context and a trusted copy of that context, with the common return code and label. Its
 * seaAuthContext and seaTrustedAuthContext keys and types match the challenge-key response, and
 * its seed and encryptedScriptTRCLevel2 keys match the context-list response, so the same JSON
 * fragments map onto it.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAAuthContext;
import com.alremex.bfi.sea.protocol.common.SEATrustedData;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

public class InitChangePinActionResponseObject  extends CommonServerResponse{
    /**
     * Holds ciphertext as text; this class performs no decryption.
     */
    @SerializedName("encryptedScriptTRCLevel2")
    private String encryptedScriptTRCLevel2;
    @SerializedName("seaAuthContext")
    private SEAAuthContext seaAuthContext;
    @SerializedName("seaTrustedAuthContext")
    private SEATrustedData seaTrustedAuthContext;
    @SerializedName("seed")
    private String seed;

    public String getEncryptedScriptTRCLevel2() {
        return this.encryptedScriptTRCLevel2;
    }

    public SEAAuthContext getSeaAuthContext() {
        return this.seaAuthContext;
    }

    public SEATrustedData getSeaTrustedAuthContext() {
        return this.seaTrustedAuthContext;
    }

    public String getSeed() {
        return this.seed;
    }

    public void setEncryptedScriptTRCLevel2(String encryptedScriptTRCLevel2) {
        this.encryptedScriptTRCLevel2 = encryptedScriptTRCLevel2;
    }

    public void setSeaAuthContext(SEAAuthContext seaAuthContext) {
        this.seaAuthContext = seaAuthContext;
    }

    public void setSeaTrustedAuthContext(SEATrustedData seaTrustedAuthContext) {
        this.seaTrustedAuthContext = seaTrustedAuthContext;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

}
