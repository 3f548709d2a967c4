/*
 * Response that adds a single terminalName string to the common return code and label; Gson sets
 * it by key and leaves it null when the key is absent.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

public class GetTerminalNameActionResponseObject extends CommonServerResponse{
    @SerializedName("terminalName")
    private String terminalName;

    public String getTerminalName() {
        return this.terminalName;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

}
