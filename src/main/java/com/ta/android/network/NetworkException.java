/*
 * Checked exception that carries a detail text and a code string, each read through a final
 * getter.
 */
package com.ta.android.network;

public class NetworkException extends Exception {
    private String detail;
    private String code;

    public final String getDetail() {
        return this.detail;
    }

    public final String getCode() {
        return this.code;
    }
}
