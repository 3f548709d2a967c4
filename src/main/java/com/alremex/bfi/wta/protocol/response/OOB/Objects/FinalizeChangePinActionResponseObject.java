/*
 * Final change-PIN step response, read by Gson from JSON into the common return code and label
 * plus one list.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAUserDataReturn;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Like ChangePinActionResponseObject, but this response
 * only carries the "seaUserDataReturnList" list.
 */
public class FinalizeChangePinActionResponseObject  extends CommonServerResponse{
    /**
     * Gson assigns the deserialized list as it is; a JSON null or a missing key gives a null
     * field, while an empty JSON array gives an empty list.
     */
    @SerializedName("seaUserDataReturnList")
    private List<SEAUserDataReturn> seaUserDataReturnList;

    public List<SEAUserDataReturn> getSeaUserDataReturnList() {
        return this.seaUserDataReturnList;
    }

    public void setSeaUserDataReturnList(List<SEAUserDataReturn> seaUserDataReturnList) {
        this.seaUserDataReturnList = seaUserDataReturnList;
    }
}
