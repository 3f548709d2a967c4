/*
 * Gson-mapped request body with terminal information, a SEATrustedData session key and a list of
 * SEATrustedDataDetail entries. Unlike most sibling requests it has no seaId field, so its JSON
 * carries no seaId key.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.alremex.bfi.sea.protocol.common.SEATrustedData;
import com.alremex.bfi.sea.protocol.common.SEATrustedDataDetail;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitEnrollmentActionRequestObject {

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    @SerializedName("seaTrustedSessionKey")
    private SEATrustedData seaTrustedSessionKey;

    @SerializedName("seaTrustedUserDataList")
    private List<SEATrustedDataDetail> seaTrustedUserDataList;

    /**
     * Plural accessor name over a singular field; the JSON key still comes from the field's
     * annotation, seaTerminalInformation.
     */
    public SEATerminalInformation getSeaTerminalInformations() {
        return seaTerminalInformation;
    }

    public SEATrustedData getSeaTrustedSessionKey() {
        return seaTrustedSessionKey;
    }

    public List<SEATrustedDataDetail> getSeaTrustedUserDataList() {
        return seaTrustedUserDataList;
    }

    public void setSeaTerminalInformations(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    public void setSeaTrustedSessionKey(SEATrustedData seaTrustedSessionKey) {
        this.seaTrustedSessionKey = seaTrustedSessionKey;
    }

    /**
     * Keeps a reference to the caller's list, not a copy, so later edits to that list change what
     * gets serialized.
     */
    public void setSeaTrustedUserDataList(List<SEATrustedDataDetail> seaTrustedUserDataList) {
        this.seaTrustedUserDataList = seaTrustedUserDataList;
    }
}
