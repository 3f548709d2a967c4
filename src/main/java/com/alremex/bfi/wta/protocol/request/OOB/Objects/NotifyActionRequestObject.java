/*
 * Gson-mapped request body with four fields: seaId, two free strings named type and detail, and
 * terminal information. Each goes under its annotated JSON key, and the setters accept any value,
 * null included.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

public class NotifyActionRequestObject {

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("type")
    private String type;

    /**
     * Plain string with no length or format check here; whatever the caller puts in is serialized
     * as is.
     */
    @SerializedName("detail")
    private String detail;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    public String getDetail() {
        return detail;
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

    public void setDetail(String detail) {
        this.detail = detail;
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
