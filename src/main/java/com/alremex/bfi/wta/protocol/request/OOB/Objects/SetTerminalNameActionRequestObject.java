/*
 * Holds seaId, a terminalName and terminal information for Gson. The JSON keys come from the
 * annotations, so renaming the Java fields would not change the wire format.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

public class SetTerminalNameActionRequestObject {

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("terminalName")
    private String terminalName;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformation(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }

    /**
     * Stores the name as given; null, empty or very long values pass through unchanged to
     * serialization.
     */
    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }
}
