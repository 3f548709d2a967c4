/*
 * Collects facts about the terminal and the app running the SDK for Gson to map to and from JSON.
 * These include app identity and version, OS name and version, language, connection, IP address,
 * SDK and crypto engine versions, an enroll script result and a list of report entries.
 * SdkCommonResponse holds one under the key "seaTerminalInformation". Every field is a String
 * except reportTRCLevel1, which is a list of strings, and there is only the implicit no-arg
 * constructor, so all values start null.
 */
package com.alremex.bfi.wta.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SdkTerminalInformation {

    @SerializedName("appIdent")
    private String appIdent;

    @SerializedName("appName")
    private String appName;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("connection")
    private String connection;

    /**
     * Read and written both through getIpAddress/setIpAddress and through the deprecated pair
     * getIpAdress/setIpAdress, which touch this same field.
     */
    @SerializedName("ipAddress")
    private String ipAddress;

    @SerializedName("lang")
    private String lang;

    @SerializedName("osName")
    private String osName;

    @SerializedName("osVersion")
    private String osVersion;

    /**
     * Kept as text as given; nothing here generates or checks it.
     */
    @SerializedName("randomId")
    private String randomId;

    /**
     * Stored by reference, so the getter hands back the same list object.
     */
    @SerializedName("reportTRCLevel1")
    private List<String> reportTRCLevel1;

    @SerializedName("resultOfEnrollScript")
    private String resultOfEnrollScript;

    @SerializedName("sdkVersion")
    private String sdkVersion;

    @SerializedName("udid")
    private String udid;

    @SerializedName("versionCryptoEngine")
    private String versionCryptoEngine;

    @SerializedName("versionWhiteBox")
    private String versionWhiteBox;

    public String getAppIdent() {
        return appIdent;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getConnection() {
        return connection;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Deprecated alias of getIpAddress that returns the same field, so callers using either name
     * see the same value.
     */
    @Deprecated
    public String getIpAdress() {
        return ipAddress;
    }

    public String getLang() {
        return lang;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getRandomId() {
        return randomId;
    }

    public List<String> getReportTRCLevel1() {
        return reportTRCLevel1;
    }

    public String getResultOfEnrollScript() {
        return resultOfEnrollScript;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUdid() {
        return udid;
    }

    /**
     * Version values are plain strings, and nothing here compares or parses them.
     */
    public String getVersionCryptoEngine() {
        return versionCryptoEngine;
    }

    public String getVersionWhiteBox() {
        return versionWhiteBox;
    }


    public void setAppIdent(String appIdent) {
        this.appIdent = appIdent;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Deprecated alias of setIpAddress; a value written here is what getIpAddress returns.
     */
    @Deprecated
    public void setIpAdress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setRandomId(String randomId) {
        this.randomId = randomId;
    }

    public void setReportTRCLevel1(List<String> reportTRCLevel1) {
        this.reportTRCLevel1 = reportTRCLevel1;
    }

    public void setResultOfEnrollScript(String resultOfEnrollScript) {
        this.resultOfEnrollScript = resultOfEnrollScript;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setVersionCryptoEngine(String versionCryptoEngine) {
        this.versionCryptoEngine = versionCryptoEngine;
    }

    public void setVersionWhiteBox(String versionWhiteBox) {
        this.versionWhiteBox = versionWhiteBox;
    }

}
