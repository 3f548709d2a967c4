/*
 * Gson-mapped request body with seaId, terminal information, a list of SEATrustedDataDetail
 * entries and a type string. Each field goes under its annotated key, and the accessors add no
 * checks.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.alremex.bfi.sea.protocol.common.SEATrustedDataDetail;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDataActionRequestObject {

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    /**
     * Same key and element type as the list in InitEnrollmentActionRequestObject, but this request
     * also sends a seaId and a type.
     */
    @SerializedName("seaTrustedUserDataList")
    private List<SEATrustedDataDetail> seaTrustedUserDataList;

    @SerializedName("type")
    private String type;

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public List<SEATrustedDataDetail> getSeaTrustedUserDataList() {
        return seaTrustedUserDataList;
    }

    public String getType() {
        return type;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformation(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    /**
     * Stores the caller's list itself, so edits made to it after this call still show up when the
     * object is serialized.
     */
    public void setSeaTrustedUserDataList(List<SEATrustedDataDetail> seaTrustedUserDataList) {
        this.seaTrustedUserDataList = seaTrustedUserDataList;
    }

    public void setType(String type) {
        this.type = type;
    }
}
