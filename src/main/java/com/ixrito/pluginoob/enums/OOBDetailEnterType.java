/*
 * Lists the ways a detail screen can be entered and lets a value travel in a Parcel as its
 * ordinal; for example NOTIFICATION is written as 4 and read back by indexing values(), so
 * reordering constants changes what stored parcels decode to.
 */
package com.ixrito.pluginoob.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum OOBDetailEnterType implements Parcelable {
    WEBVIEW,
    DETAIL_OOBV,
    ETIQUETTE_OOB,
    LIST,
    NOTIFICATION,
    AUTH;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<OOBDetailEnterType> CREATOR = new Creator<OOBDetailEnterType>() {
        @Override
        public OOBDetailEnterType createFromParcel(Parcel in) {
            return OOBDetailEnterType.values()[in.readInt()];
        }

        @Override
        public OOBDetailEnterType[] newArray(int size) {
            return new OOBDetailEnterType[size];
        }
    };
}
