/*
 * Lists the screens a flow can start from and makes each value Parcelable by writing its ordinal,
 * so FROM_WEBVIEW travels as 5. createFromParcel indexes values() with the int read, so an int
 * outside 0 to 9 throws ArrayIndexOutOfBoundsException, and inserting or reordering constants
 * changes decoding.
 */
package com.ixrito.pluginoob.enums;

import android.os.Parcel;
import android.os.Parcelable;

public enum OOBScreenOrigine implements Parcelable {
    FROM_ANONYMOUS_HOME_SCREEN,
    FROM_DASHBOARD_CLICK_PASS_SECURITE,
    FROM_OOB_LIST,
    FROM_PROFILE_LIST,
    FROM_OOB_INAPP_WEBVIEW,
    FROM_WEBVIEW,
    FROM_NOTIFICATION,
    FROM_OOBV_ETIQUETTE_CLICK,
    FROM_OOBA_ETIQUETTE_CLICK,
    FROM_OOBA_AUTHENT;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<OOBScreenOrigine> CREATOR = new Creator<OOBScreenOrigine>() {
        @Override
        public OOBScreenOrigine createFromParcel(Parcel in) {
            return OOBScreenOrigine.values()[in.readInt()];
        }

        @Override
        public OOBScreenOrigine[] newArray(int size) {
            return new OOBScreenOrigine[size];
        }
    };
}
