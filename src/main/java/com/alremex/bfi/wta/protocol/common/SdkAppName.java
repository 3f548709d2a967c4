/*
 * Pairs an application name with the list of profile strings tied to it, mapped by Gson to the
 * keys "name" and "profiles"; SdkCommonResponse carries a list of these.
 */
package com.alremex.bfi.wta.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SdkAppName {
    @SerializedName("profiles")
    private List<String> profiles;

    @SerializedName("name")
    private String name;

    public SdkAppName() {
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change this object.
     */
    public List<String> getProfiles() {
        return profiles;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfiles(List<String> profiles) {
        this.profiles = profiles;
    }

    /**
     * @param profiles    List<String> liste des profils associés à l'application
     * @param name        String le nom d'application
     */
    public SdkAppName(List<String> profiles, String name) {
        this.profiles = profiles;
        this.name = name;
    }
}
