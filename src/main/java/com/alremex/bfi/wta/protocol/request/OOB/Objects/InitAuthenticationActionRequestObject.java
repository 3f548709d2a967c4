/*
 * Gson-mapped request body that adds a list of SEAClearData entries to the seaId, type and
 * terminal information fields. Each field is written under the key in its annotation, and nothing
 * is checked.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAClearData;
import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitAuthenticationActionRequestObject {

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("type")
    private String type;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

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

    public String getType() {
        return type;
    }

    /**
     * Stores the caller's list itself rather than a copy, so changes made to that list later still
     * appear when this object is serialized; an empty list becomes an empty JSON array.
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

    public void setType(String type) {
        this.type = type;
    }

}
