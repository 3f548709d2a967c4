/*
 * Generic wrapper that pairs an actionType string and terminal information with a parameters value
 * of any type T, for Gson to map to and from JSON.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

public class SendDataActionRequestObject<T> {

    @SerializedName("actionType")
    private String actionType;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    /**
     * T is erased at run time, so reading this class from JSON needs the full generic type, such
     * as a Gson TypeToken; without it the parameters arrive as plain maps and lists.
     */
    @SerializedName("parameters")
    private T parameters;

    public String getActionType() {
        return actionType;
    }

    public T getParameters() {
        return parameters;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setParameters(T parameters) {
        this.parameters = parameters;
    }

    public void setSeaTerminalInformation(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }
}
