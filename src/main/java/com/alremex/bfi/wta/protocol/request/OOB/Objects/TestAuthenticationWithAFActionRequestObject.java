/*
 * Gson-mapped request body with five fields: seaId, type, terminal information, a SEATrustedData
 * value under seaTrustedAuthData, and a list of SEAClearData. It combines the fields of
 * TestAuthenticationRequestObject with the type and list used by the AF registration requests.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAClearData;
import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.alremex.bfi.sea.protocol.common.SEATrustedData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestAuthenticationWithAFActionRequestObject {

    @SerializedName("seaId")
    private String seaId;

    /**
     * Free string; no allowed values are checked here.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    @SerializedName("seaTrustedAuthData")
    private SEATrustedData seaTrustedAuthData;

    @SerializedName("seaClearDataList")
    private List<SEAClearData> seaClearDataList;

    public List<SEAClearData> getSeaClearDataList() {
        return seaClearDataList;
    }

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public SEATrustedData getSeaTrustedAuthData() {
        return seaTrustedAuthData;
    }

    public String getType() {
        return type;
    }

    /**
     * Keeps the caller's list reference instead of copying it, so later changes to that list reach
     * the serialized JSON; an empty list gives an empty array.
     */
    public void setSeaClearDataList(List<SEAClearData> seaClearDataList) {
        this.seaClearDataList = seaClearDataList;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformation(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    public void setSeaTrustedAuthData(SEATrustedData seaTrustedAuthData) {
        this.seaTrustedAuthData = seaTrustedAuthData;
    }

    public void setType(String type) {
        this.type = type;
    }
}
