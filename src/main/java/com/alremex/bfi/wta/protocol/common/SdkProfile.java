/*
 * Describes one profile listed in SdkCommonResponse: its alias, profile name, device name, status,
 * seaId, pending count and a list of SdkMetaContext entries. It is a Gson-mapped bean with no
 * logic and only the implicit no-arg constructor, so every field starts null and holds whatever is
 * set or parsed.
 */
package com.alremex.bfi.wta.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SdkProfile {

    @SerializedName("alias")
    private String alias;

    @SerializedName("deviceName")
    private String deviceName;

    /**
     * The pending count travels as a string; nothing here converts it to a number or checks that
     * it is one.
     */
    @SerializedName("nbPendingTrs")
    private String nbPendingTrs;

    @SerializedName("profileName")
    private String profileName;

    @SerializedName("sdkMetaContextList")
    private ArrayList<SdkMetaContext> sdkMetaContextList;

    @SerializedName("seaId")
    private String seaId;

    @SerializedName("status")
    private String status;

    public String getAlias() {
        return alias;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getNbPendingTrs() {
        return nbPendingTrs;
    }

    public String getProfileName() {
        return profileName;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<SdkMetaContext> getSdkMetaContextList() {
        return sdkMetaContextList;
    }

    public String getSeaId() {
        return seaId;
    }

    public String getStatus() {
        return status;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setNbPendingTrs(String nbPendingTrs) {
        this.nbPendingTrs = nbPendingTrs;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setSdkMetaContextList(ArrayList<SdkMetaContext> sdkMetaContextList) {
        this.sdkMetaContextList = sdkMetaContextList;
    }

    public void setSeaId(String seaId) {
        this.seaId = seaId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
