/*
 * Parcelable bean holding one transaction's data: ids, title, status, type, date, HTML and meta
 * context, screen origin, entry type, execution payload and terminal details. It crosses Android
 * component boundaries through writeToParcel and the Parcel constructor, which CREATOR calls.
 * Those two methods must keep the same field order and the same write and read calls, or every
 * field after the first mismatch is misread.
 */
package com.ixrito.pluginoob.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrito.pluginoob.enums.OOBDetailEnterType;
import com.ixrito.pluginoob.enums.OOBScreenOrigine;
import com.ixrito.pluginoob.enums.TransactionType;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * This wrapper is used to stock transaction informations
 */
public class OOBTransactionInfo implements Parcelable
{

    /**
     * Android calls this factory to rebuild instances from a Parcel and to allocate typed arrays,
     * for example when an OOBTransactionInfo is read back out of an Intent extra.
     */
    public static final Creator<OOBTransactionInfo> CREATOR = new Creator<OOBTransactionInfo>()
    {
        @Override
        public OOBTransactionInfo createFromParcel(Parcel in)
        {
            return new OOBTransactionInfo(in);
        }

        @Override
        public OOBTransactionInfo[] newArray(int size)
        {
            return new OOBTransactionInfo[size];
        }
    };
    private String mTransactionId;
    private String mTransactionTitle;
    private String mTransactionStatus;
    private TransactionType mTransactionType;
    private String mSeaTemplateId;
    private Date mTransactionDate;
    private String mContextId;
    private String mHtmlContext;
    /**
     * Holds a HashMap reference and does not copy it; the setter and the Parcel constructor both
     * assign the map directly.
     */
    private HashMap<String, String> metaContexts;
    /**
     * Screen origine => list or home screen
     */
    private OOBScreenOrigine mOOBScreenOrigine;
    /**
     * Type of enter => list or notification
     */
    private OOBDetailEnterType mOOBDetailEnterType = OOBDetailEnterType.LIST;

    /**
     * SEA execution
     */
    private String mB64json;

    /**
     * IDS SSE
     */
    private String mIdSSE;

    /**
     * SEA terminal informations
     */
    private HashMap<String, Serializable> mSeaTerminalInformation;

    /**
     * Default constructor
     */
    public OOBTransactionInfo()
    {
        // rien faire
    }

    /**
     * Reads in exactly the order writeToParcel writes, including mTerminalName last. Values
     * written with writeValue come back through readValue, so a null enum or map returns as null.
     * mOOBDetailEnterType is then overwritten by the parcel value, so its LIST default is not kept
     * if null was written.
     */
    protected OOBTransactionInfo(Parcel in)
    {
        mTransactionId = in.readString();
        mTransactionTitle = in.readString();
        mTransactionStatus = in.readString();
        mTransactionType = (TransactionType) in.readValue(TransactionType.class.getClassLoader());
        mSeaTemplateId = in.readString();
        // A long of -1 marks a missing date, matching the sentinel writeToParcel writes for null.
        // Any other value, such as 0, becomes a Date at that epoch-millisecond time.
        long tmpMTransactionDate = in.readLong();
        mTransactionDate = tmpMTransactionDate != -1 ? new Date(tmpMTransactionDate) : null;
        mContextId = in.readString();
        mHtmlContext = in.readString();
        // readValue hands the map back untyped, so this raw cast assigns it without checking entry
        // types.
        metaContexts = (HashMap) in.readValue(HashMap.class.getClassLoader());
        mOOBDetailEnterType = (OOBDetailEnterType) in.readValue(OOBDetailEnterType.class.getClassLoader());
        mOOBScreenOrigine = (OOBScreenOrigine) in.readValue(OOBScreenOrigine.class.getClassLoader());
        mB64json = in.readString();
        // Unchecked cast. The entries hold whatever Serializable values were written, since
        // writeValue stores each entry as a value.
        mSeaTerminalInformation = (HashMap<String, Serializable>) in.readValue(HashMap.class.getClassLoader());
        mIdSSE = in.readString();
        mTerminalName = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getB64json()
    {
        return mB64json;
    }

    public String getContextId()
    {
        return mContextId;
    }

    public String getHtmlContext()
    {
        return mHtmlContext;
    }

    public String getIdSSE()
    {
        return mIdSSE;
    }

    /**
     * Returns the stored map itself, so changes the caller makes show in this object.
     */
    public HashMap<String, String> getMetaContexts()
    {
        return metaContexts;
    }

    public OOBDetailEnterType getOOBDetailEnterType()
    {
        return mOOBDetailEnterType;
    }

    public OOBScreenOrigine getOOBScreenOrigine()
    {
        return mOOBScreenOrigine;
    }

    public String getSeaTemplateId()
    {
        return mSeaTemplateId;
    }

    public HashMap<String, Serializable> getSeaTerminalInformation()
    {
        return mSeaTerminalInformation;
    }

    public String getTerminalName()
    {
        return mTerminalName;
    }

    public Date getTransactionDate()
    {
        return mTransactionDate;
    }

    public String getTransactionId()
    {
        return mTransactionId;
    }

    public String getTransactionStatus()
    {
        return mTransactionStatus;
    }

    public String getTransactionTitle()
    {
        return mTransactionTitle;
    }

    public TransactionType getTransactionType()
    {
        return mTransactionType;
    }

    public void setB64json(String pB64json)
    {
        this.mB64json = pB64json;
    }

    public void setContextId(String pContextId)
    {
        this.mContextId = pContextId;
    }

    public void setHtmlContext(String pHtmlContext)
    {
        this.mHtmlContext = pHtmlContext;
    }

    public void setIdSSE(String pIdSSE)
    {
        this.mIdSSE = pIdSSE;
    }

    public void setMetaContexts(HashMap<String, String> pMetaContexts)
    {
        this.metaContexts = pMetaContexts;
    }

    public void setOOBDetailEnterType(OOBDetailEnterType pOOBDetailEnterType)
    {
        this.mOOBDetailEnterType = pOOBDetailEnterType;
    }

    public void setOOBScreenOrigine(OOBScreenOrigine pOOBScreenOrigine)
    {
        this.mOOBScreenOrigine = pOOBScreenOrigine;
    }

    public void setSeaTemplateId(String pSeaTemplateId)
    {
        this.mSeaTemplateId = pSeaTemplateId;
    }

    /**
     * Stores the caller's map reference. Every value must be something Parcel.writeValue can
     * write, or writeToParcel fails at runtime.
     */
    public void setSeaTerminalInformation(HashMap<String, Serializable> pSeaTerminalInformation)
    {
        this.mSeaTerminalInformation = pSeaTerminalInformation;
    }

    public void setTerminalName(String pTerminalName)
    {
        this.mTerminalName = pTerminalName;
    }

    public void setTransactionDate(Date pTransactionDate)
    {
        this.mTransactionDate = pTransactionDate;
    }

    public void setTransactionId(String pTransactionId)
    {
        this.mTransactionId = pTransactionId;
    }

    public void setTransactionStatus(String pTransactionStatus)
    {
        this.mTransactionStatus = pTransactionStatus;
    }

    public void setTransactionTitle(String pTransactionTitle)
    {
        this.mTransactionTitle = pTransactionTitle;
    }

    public void setTransactionType(TransactionType pTransactionType)
    {
        this.mTransactionType = pTransactionType;
    }

    /**
     * Write order is the contract with the Parcel constructor: strings, type, template id, date as
     * a long, contexts, meta map, entry type, origin, payload, terminal map, SSE id, then terminal
     * name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mTransactionId);
        dest.writeString(mTransactionTitle);
        dest.writeString(mTransactionStatus);
        dest.writeValue(mTransactionType);
        dest.writeString(mSeaTemplateId);
        // A null date becomes the -1 sentinel because writeLong cannot carry null. The constructor
        // turns it back into null.
        dest.writeLong(mTransactionDate != null ? mTransactionDate.getTime() : -1L);
        dest.writeString(mContextId);
        dest.writeString(mHtmlContext);
        dest.writeValue(metaContexts);
        dest.writeValue(mOOBDetailEnterType);
        dest.writeValue(mOOBScreenOrigine);
        dest.writeString(mB64json);
        dest.writeValue(mSeaTerminalInformation);
        dest.writeString(mIdSSE);
        // mTerminalName is written last even though its field is declared at the end of the class,
        // apart from the others. Moving either line changes the wire order.
        dest.writeString(mTerminalName);
    }

    /*
     * Terminal name
     */
    private String mTerminalName;
}
