/*
 * Gson-mapped request body with seaId, type and terminal information, each under its annotated
 * JSON key; the accessors just read and write the fields.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

public class GetTransactionListActionRequestObject {

    @SerializedName("seaId")
    private String seaId;

    /**
     * Any string is accepted, including null or empty. No set of allowed values is checked here,
     * so what a type means is settled wherever the request is handled.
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
