/*
 * Holds the fields of one authentication request as a mutable bean that Gson turns into JSON,
 * writing each field under the key given in its @SerializedName annotation. Callers fill it
 * through the setters before it is sent; nothing here checks that fields are set or consistent
 * with each other.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAClearData;
import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.alremex.bfi.sea.protocol.common.SEATrustedData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson reads and writes the fields directly, so the getters and setters play no part in the JSON;
 * under Gson's default settings a field left null is left out of the output.
 */
public class AuthenticationActionRequestObject {

    @SerializedName("contextId")
    private String contextId;

    @SerializedName("seaClearData")
    private String seaClearData;

    /**
     * Carried alongside the single seaClearData string; both may be set, and each is written under
     * its own key.
     */
    @SerializedName("seaClearDataList")
    private List<SEAClearData> seaClearDataList;

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    @SerializedName("seaTrustedAuthData")
    private SEATrustedData seaTrustedAuthData;

    @SerializedName("type")
    private String type;

    public String getContextId() {
        return contextId;
    }

    public String getSeaClearData() {
        return seaClearData;
    }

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

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public void setSeaClearData(String seaClearData) {
        this.seaClearData = seaClearData;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list appear in the
     * serialized request.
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
