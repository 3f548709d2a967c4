/*
 * Carries a contextId alongside seaId and terminal information for Gson to read from or write to
 * JSON. The keys come from the annotations, and the accessors store values unchecked.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

public class RefusalActionRequestObject {

    /**
     * Only this request in the package has a contextId; it is stored and sent as given, null or
     * empty included.
     */
    @SerializedName("contextId")
    private String contextId;

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    public String getContextId() {
        return contextId;
    }

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformation(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }
}
