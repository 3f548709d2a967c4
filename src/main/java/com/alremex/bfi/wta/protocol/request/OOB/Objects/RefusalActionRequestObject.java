package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.v.c_2;

/**
 * Refusal request identified by a context id alongside the SEA id.
 */
public class RefusalActionRequestObject {

    /**
     * The context id is independent of the SEA id. Nothing here ties the two together or requires
     * either to be set.
     */
    @c_2("contextId")
    private String contextId;

    @c_2("seaId")
    private String seaId;

    @c_2("seaTerminalInformation")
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
