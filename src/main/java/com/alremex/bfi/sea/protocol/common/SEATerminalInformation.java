package com.alremex.bfi.sea.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Terminal information sent with every request to the server; the wire twin of
 * SdkTerminalInformation, under the same keys.
 */
public class SEATerminalInformation {

    @SerializedName("appIdent")
    private String appIdent;

    @SerializedName("appName")
    private String appName;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("connection")
    private String connection;

    @SerializedName("ipAddress")
    private String ipAddress;

    @SerializedName("lang")
    private String lang;

    @SerializedName("osName")
    private String osName;

    @SerializedName("osVersion")
    private String osVersion;

    @SerializedName("randomId")
    private String randomId;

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
}
