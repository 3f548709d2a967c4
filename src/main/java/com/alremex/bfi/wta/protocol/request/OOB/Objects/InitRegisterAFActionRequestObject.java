/*
 * Holds seaId, type and terminal information for Gson to map to and from JSON under the annotated
 * keys. It has the same three fields as GetTransactionListActionRequestObject, so only the Java
 * class tells the two apart.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

public class InitRegisterAFActionRequestObject {

    @SerializedName("seaId")
    private String seaId;

    /**
     * Stored as given; no allowed values are checked.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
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

    public void setType(String type) {
        this.type = type;
    }
}
