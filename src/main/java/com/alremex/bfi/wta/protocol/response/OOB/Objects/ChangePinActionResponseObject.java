/*
 * Change-PIN response that carries a level-2 script string and a list of user data returns
 * alongside the common return code and label.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAUserDataReturn;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChangePinActionResponseObject  extends CommonServerResponse{
    /**
     * Bound to the JSON key plainScriptTRCLevel2, not plainTextScriptTRCLevel2 as in the
     * enrollment and authentication responses; the accessors' names have no effect on which key
     * Gson reads.
     */
    @SerializedName("plainScriptTRCLevel2")
    private String plainScriptTRCLevel2;
    @SerializedName("seaUserDataReturnList")
    private List<SEAUserDataReturn> seaUserDataReturnList;

    public String getPlainTextScriptTRCLevel2() {
        return this.plainScriptTRCLevel2;
    }

    public List<SEAUserDataReturn> getSeaUserDataReturnList() {
        return this.seaUserDataReturnList;
    }

    public void setPlainTextScriptTRCLevel2(String plainScriptTRCLevel2) {
        this.plainScriptTRCLevel2 = plainScriptTRCLevel2;
    }

    public void setSeaUserDataReturnList(List<SEAUserDataReturn> seaUserDataReturnList) {
        this.seaUserDataReturnList = seaUserDataReturnList;
    }

}
