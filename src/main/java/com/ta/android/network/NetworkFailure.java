/*
 * Checked exception that carries a single code string, read through a final getter.
 */
package com.ta.android.network;

public class NetworkFailure extends Exception {
    private String code;

    public final String getCode() {
        return this.code;
    }
}
