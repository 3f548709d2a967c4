/*
 * Holds the four texts of a biometric prompt (title, subtitle, description and negative button
 * label) as a Gson-mapped bean whose JSON keys match the field names. It is the payload type
 * carried by SdkBiometricPromptConfigurationRequest, and values are stored as given with no
 * checks, so any of them may be null.
 */
package com.alremex.bfi.wta.protocol.common;

import com.google.gson.annotations.SerializedName;

public class BiometricPromptConfiguration {

    @SerializedName("title")
    private String title;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("description")
    private String description;

    @SerializedName("negativeButton")
    private String negativeButton;

    /**
     * Leaves every text null; Gson can use this constructor when it builds the object from JSON.
     */
    public BiometricPromptConfiguration() {
    }

    public String getDescription() {
        return description;
    }

    public String getNegativeButton() {
        return negativeButton;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNegativeButton(String negativeButton) {
        this.negativeButton = negativeButton;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Constructeur
     *
     * @param title          String
     * @param subTitle       String
     * @param description    String
     * @param negativeButton String
     */
    public BiometricPromptConfiguration(String title, String subTitle, String description, String negativeButton) {
        this.title = title;
        // The subTitle argument is stored in subtitle, which is serialized under the key
        // "subtitle".
        this.subtitle = subTitle;
        this.description = description;
        this.negativeButton = negativeButton;
    }

}
