/*
 * Response to starting an enrollment, returning a randomId string, a seaId string, a plain-text
 * level-2 script string and a list of user data returns next to the common return code and label.
 * Gson fills each field from its annotated key, and any key the JSON lacks leaves its field null.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAUserDataReturn;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitEnrollmentActionResponseObject extends CommonServerResponse{
    @SerializedName("randomId")
    private String randomId;
    @SerializedName("seaUserDataReturnList")
    private List<SEAUserDataReturn> seaUserDataReturnList;
    /**
     * Uses the same JSON key as the single field of VerifyMultiProfilesSendDataResponseObject,
     * which carries only this value.
     */
    @SerializedName("seaId")
    private String seaId;
    @SerializedName("plainTextScriptTRCLevel2")
    private String plainTextScriptTRCLevel2;

    public String getPlainTextScriptTRCLevel2() {
        return this.plainTextScriptTRCLevel2;
    }

    public String getRandomId() {
        return this.randomId;
    }

    public String getSeaId() {
        return this.seaId;
    }

    public List<SEAUserDataReturn> getSeaUserDataReturnList() {
        return this.seaUserDataReturnList;
    }

    public void setPlainTextScriptTRCLevel2(String plainTextScriptTRCLevel2) {
        this.plainTextScriptTRCLevel2 = plainTextScriptTRCLevel2;
    }

    public void setRandomId(String randomId) {
        this.randomId = randomId;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaUserDataReturnList(List<SEAUserDataReturn> seaUserDataReturnList) {
        this.seaUserDataReturnList = seaUserDataReturnList;
    }

}
