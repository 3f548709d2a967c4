/*
 * Profile-list response that returns a list of profiles and two strings, sse and nbTrs, on top of
 * the common return code and label.
 */
package com.alremex.bfi.wta.protocol.response.OOB.Objects;

import com.alremex.bfi.sea.protocol.common.SEAProfil;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetProfilListResponseObject extends CommonServerResponse{
    @SerializedName("seaProfilList")
    private List<SEAProfil> seaProfilList;
    @SerializedName("sse")
    private String sse;
    /**
     * Kept as a String even if the JSON sends a number, because Gson converts a JSON number into a
     * String field; callers must parse it themselves.
     */
    @SerializedName("nbTrs")
    private String nbTrs;

    public String getNbTrs() {
        return this.nbTrs;
    }

    public List<SEAProfil> getSeaProfilList() {
        return this.seaProfilList;
    }

    public String getSse() {
        return this.sse;
    }

    public void setNbTrs(String nbTrs) {
        this.nbTrs = nbTrs;
    }

    public void setSeaProfilList(List<SEAProfil> seaProfilList) {
        this.seaProfilList = seaProfilList;
    }

    public void setSse(String sse) {
        this.sse = sse;
    }
}
