/*
 * Context-list response that returns a list of contexts, a seed, an encrypted level-2 script
 * string and a list of authentication factor strings, next to the common return code and label.
 * Gson fills each field from the JSON key in its annotation and leaves it null when that key is
 * absent.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAContext;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetContextListActionResponseObject extends CommonServerResponse{
    @SerializedName("seaContextList")
    private List<SEAContext> seaContextList;
    @SerializedName("seed")
    private String seed;
    @SerializedName("encryptedScriptTRCLevel2")
    private String encryptedScriptTRCLevel2;
    /**
     * Each element is kept as the raw JSON string, with no conversion into another type here.
     */
    @SerializedName("authenticationFactorList")
    private List<String> authenticationFactorList;

    public List<String> getAuthenticationFactorList() {
        return this.authenticationFactorList;
    }

    public String getEncryptedScriptTRCLevel2() {
        return this.encryptedScriptTRCLevel2;
    }

    public List<SEAContext> getSeaContextList() {
        return this.seaContextList;
    }

    public String getSeed() {
        return this.seed;
    }

    public void setAuthenticationFactorList(List<String> authenticationFactorList) {
        this.authenticationFactorList = authenticationFactorList;
    }

    public void setEncryptedScriptTRCLevel2(String encryptedScriptTRCLevel2) {
        this.encryptedScriptTRCLevel2 = encryptedScriptTRCLevel2;
    }

    public void setSeaContextList(List<SEAContext> seaContextList) {
        this.seaContextList = seaContextList;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

}
