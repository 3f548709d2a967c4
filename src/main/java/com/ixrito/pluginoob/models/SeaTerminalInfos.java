/*
 * Plain mutable bean for terminal and application details: identifiers, names, versions,
 * connection, address, language, OS, enrollment result and a list of report entries. It has no
 * constructor, annotations or checks, so every field stays null until its setter is called, and
 * getters return exactly what was stored.
 */
package com.ixrito.pluginoob.models;

import java.util.List;

/**
 * Only the implicit no-argument constructor exists, so instances are filled one setter at a time.
 */
public class SeaTerminalInfos
{
    private String appIdent;

    private String appName;

    private String appVersion;

    private String connection;

    private String ipAdress;

    private String lang;

    private String osName;

    private String osVersion;

    private String randomId;

    /**
     * The only non-String field. It holds a list reference that stays null until set.
     */
    private List<String> reportTRCLevel1;

    private String resultOfEnrollScript;

    private String sdkVersion;

    private String udid;

    private String versionCryptoEngine;

    private String versionWhiteBox;

    /**
     * The getters return fields as stored, with no defaults, so callers must handle null for any
     * value never set.
     */
    public String getAppIdent()
    {
        return appIdent;
    }

    public String getAppName()
    {
        return appName;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public String getConnection()
    {
        return connection;
    }

    public String getIpAdress()
    {
        return ipAdress;
    }

    public String getLang()
    {
        return lang;
    }

    public String getOsName()
    {
        return osName;
    }

    public String getOsVersion()
    {
        return osVersion;
    }

    public String getRandomId()
    {
        return randomId;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show in this object.
     */
    public List<String> getReportTRCLevel1()
    {
        return reportTRCLevel1;
    }

    public String getResultOfEnrollScript()
    {
        return resultOfEnrollScript;
    }

    public String getSdkVersion()
    {
        return sdkVersion;
    }

    public String getUdid()
    {
        return udid;
    }

    public String getVersionCryptoEngine()
    {
        return versionCryptoEngine;
    }

    public String getVersionWhiteBox()
    {
        return versionWhiteBox;
    }

    /**
     * The setters store their argument unchanged, accepting null and empty strings alike and doing
     * no trimming or format checks.
     */
    public void setAppIdent(String pAppIdent)
    {
        this.appIdent = pAppIdent;
    }

    public void setAppName(String pAppName)
    {
        this.appName = pAppName;
    }

    public void setAppVersion(String pAppVersion)
    {
        this.appVersion = pAppVersion;
    }

    public void setConnection(String pConnection)
    {
        this.connection = pConnection;
    }

    public void setIpAdress(String pIpAdress)
    {
        this.ipAdress = pIpAdress;
    }

    public void setLang(String pLang)
    {
        this.lang = pLang;
    }

    public void setOsName(String pOsName)
    {
        this.osName = pOsName;
    }

    public void setOsVersion(String pOsVersion)
    {
        this.osVersion = pOsVersion;
    }

    public void setRandomId(String pRandomId)
    {
        this.randomId = pRandomId;
    }

    /**
     * Keeps the caller's list reference without copying, so later changes to that list also show
     * here.
     */
    public void setReportTRCLevel1(List<String> pReportTRCLevel1)
    {
        this.reportTRCLevel1 = pReportTRCLevel1;
    }

    public void setResultOfEnrollScript(String pResultOfEnrollScript)
    {
        this.resultOfEnrollScript = pResultOfEnrollScript;
    }

    public void setSdkVersion(String pSdkVersion)
    {
        this.sdkVersion = pSdkVersion;
    }

    public void setUdid(String pUdid)
    {
        this.udid = pUdid;
    }

    public void setVersionCryptoEngine(String pVersionCryptoEngine)
    {
        this.versionCryptoEngine = pVersionCryptoEngine;
    }

    public void setVersionWhiteBox(String pVersionWhiteBox)
    {
        // Like every other setter, this overwrites any earlier value and returns nothing.
        this.versionWhiteBox = pVersionWhiteBox;
    }
}
