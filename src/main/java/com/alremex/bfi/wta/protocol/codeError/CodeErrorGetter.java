package com.alremex.bfi.wta.protocol.codeError;

import android.text.TextUtils;

/**
 * Brings the return codes of the server to the SDK's form.
 */
public class CodeErrorGetter {

    /**
     * A missing code is a technical error; any other code is kept as the server sent it.
     */
    public String uniformCode(String code) {
        // Null and the empty string both count as missing, through TextUtils.isEmpty.
        return TextUtils.isEmpty(code) ? CodeErrorHighLevel.ERROR_TECHNICAL.getValue() : code;
    }
}
