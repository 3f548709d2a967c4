/*
 * Gson-mapped bean for an SEA profil, holding the alias, device name, profil name, seaId, status
 * and nbPendingTrs as strings, plus a list of SEAMetaContext entries. Fields are read and written
 * only through plain getters and setters. Gson fills them by the names given in @SerializedName
 * and leaves any field whose key is absent as null.
 */
package com.alremex.bfi.sea.protocol.common;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Bean representing the SEA profil
 * 
 */
public class SEAProfil
{
    // ----- PUBLICS

    public String getAlias()
    {
        return this.alias;
    }


    public String getDeviceName()
    {
        return this.deviceName;
    }


    /**
     * nbPendingTrs is stored as a String, so any count it holds has to be parsed by the caller,
     * and it may be null.
     */
    public String getNbPendingTrs()
    {
        return this.nbPendingTrs;
    }

    public String getProfilName()
    {
        return this.profilName;
    }


    public String getSeaId()
    {
        return this.seaId;
    }

    /**
     * Returns the same list object that was set or deserialized; no copy is made.
     */
    public List<SEAMetaContext> getSeaMetaContextList()
    {
    	return this.seaMetaContextList;
    }

    public String getStatus()
    {
        return this.status;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }


    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }


    public void setNbPendingTrs(String nbPendingTrs)
    {
        this.nbPendingTrs = nbPendingTrs;
    }


    public void setProfilName(String profilName)
    {
        this.profilName = profilName;
    }

    public void setSeaId(String seaId)
    {
        this.seaId = seaId;
    }


    public void setSeaMetaContextList(List<SEAMetaContext> seaMetaContextList)
    {
    	this.seaMetaContextList = seaMetaContextList;
    }


    public void setStatus(String status)
    {
        this.status = status;
    }

    // ------- PRIVATES

    @SerializedName("alias")
    private String           alias;

    @SerializedName("deviceName")
    private String           deviceName;

    @SerializedName("nbPendingTrs")
    private String              nbPendingTrs;

    @SerializedName("profilName")
    private String           profilName;

    @SerializedName("seaId")
    private String              seaId;

    @SerializedName("seaMetaContextList")
    private List<SEAMetaContext> seaMetaContextList;

    @SerializedName("status")
    private String           status;
}
