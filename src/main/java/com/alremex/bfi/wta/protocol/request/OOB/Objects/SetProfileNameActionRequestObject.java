/*
 * Gson-mapped request body carrying a profileName with seaId and terminal information. Each field
 * is written under its annotated JSON key and read back the same way.
 */
package com.alremex.bfi.wta.protocol.request.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.annotations.SerializedName;

public class SetProfileNameActionRequestObject {

    @SerializedName("profileName")
    private String profileName;

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("seaTerminalInformation")
    private SEATerminalInformation seaTerminalInformation;

    public String getProfileName() {
        return profileName;
    }

    public String getSeaId() {
        return seaId;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        return seaTerminalInformation;
    }

    /**
     * No length, character or emptiness check is made here; the name is stored and serialized
     * exactly as passed.
     */
    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setSeaTerminalInformation(SEATerminalInformation seaTerminalInformation) {
        this.seaTerminalInformation = seaTerminalInformation;
    }
}
