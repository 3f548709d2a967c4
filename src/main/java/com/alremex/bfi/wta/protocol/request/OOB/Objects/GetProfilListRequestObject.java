/*
 * Carries a profile-list request for Gson: a single seaId, a list of seaIds and the terminal
 * information.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetProfilListRequestObject {

    @SerializedName("seaId")
    private String seaId;

    /**
     * seaId and seaIdList are written independently; the class does not require the single id to
     * appear in the list, or either of them to be set.
     */
    @SerializedName("seaIdList")
    private List<String> seaIdList;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    public String getSeaId() {
        return seaId;
    }

    public List<String> getSeaIdList() {
        return seaIdList;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    /**
     * Keeps the caller's list by reference.
     */
    public void setSeaIdList(List<String> seaIdList) {
        this.seaIdList = seaIdList;
    }

    public void setSeaTerminalInformation(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }
}
