/*
 * Watches the text of the EditText passed to the constructor. Only onTextChanged has a body, and
 * it leaves both the text and the view unchanged.
 */
package com.teldatec.cdn.activity.frais.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class OnKeyChangeDecimalNumber  implements TextWatcher {

    EditText myEditText;

    public OnKeyChangeDecimalNumber(EditText editTextCharge) {

        myEditText = editTextCharge;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Null text is skipped before toString is called on it.
        if (s != null) {
            String[] str = s.toString().replaceAll(".", ",").split(",");
            int nb = str.length;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
