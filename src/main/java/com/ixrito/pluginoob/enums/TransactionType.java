/*
 * Names the transaction kinds, each carrying a string value equal to its constant name through
 * getValue. Parcels carry the ordinal, not that string: OOBVS is written as 2 and read back as
 * values()[2], so the constant order must stay fixed.
 */
package com.ixrito.pluginoob.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum TransactionType implements Parcelable {
    OOBA("OOBA"),
    OOBD("OOBD"),
    OOBVS("OOBVS"),
    OOBVR("OOBVR");

    private String mValue;

    TransactionType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<TransactionType> CREATOR = new Creator<TransactionType>() {
        @Override
        public TransactionType createFromParcel(Parcel in) {
            return TransactionType.values()[in.readInt()];
        }

        @Override
        public TransactionType[] newArray(int size) {
            return new TransactionType[size];
        }
    };
}
