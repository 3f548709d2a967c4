/*
 * Binds one transaction row. It keeps the transaction so a click can retrieve it, then walks the
 * transaction's meta-context map and sends each known key to its own view. "ligne1" is shown as a
 * formatted date. "ligne5" is shown as a translated validity prefix followed by a formatted date.
 * "ligne2" to "ligne4" are shown as they are, and "sea_templateId" selects the row's icon. Unknown
 * keys are ignored, and since each key targets its own view, the order in which the map is
 * iterated does not matter.
 */
package com.ixrito.pluginoob.viewholders;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.R;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.models.OOBTransactionInfo;

import app.ui.adapter.BaseHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class OOBItemViewHolder extends BaseHolder<OOBTransactionInfo> {
    /**
     * Replaced on every setContent call, so it always matches the row currently shown after a view
     * is recycled.
     */
    public OOBTransactionInfo mSdkTransaction;

    public OOBTransactionInfo getSdkTransaction() {
        return mSdkTransaction;
    }

    @Override
    public void setContent(Resources resources, int position, OOBTransactionInfo content) {
        // content is dereferenced here, so it must not be null.
        HashMap<String, String> transactionMetaContexts = content.getMetaContexts();
        mSdkTransaction = content;

        if (transactionMetaContexts != null) {

            final Set<Map.Entry<String, String>> entries = transactionMetaContexts.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // The flags are reset for each entry, so a formatting choice never carries over to
                // the next key.
                Boolean displayWithDatePrefix = Boolean.FALSE;
                Boolean formatDateValue = Boolean.FALSE;
                if (entry != null) {
                    String metaContextKey = entry.getKey();
                    String metaContextValue = entry.getValue();

                    if (!TextUtils.isEmpty(metaContextKey)) {
                        TextView myTextView = null;

                        if ("ligne1".equals(metaContextKey)) {
                            formatDateValue = Boolean.TRUE;
                            myTextView = (TextView) findViewById(R.id.item_oob_item_transactionTitle_textview);

                        } else if ("ligne2".equals(metaContextKey)) {
                                myTextView = (TextView) findViewById(R.id.item_oob_item_transactionDate_textview);

                        } else if ("ligne3".equals(metaContextKey)) {
                                myTextView = (TextView) findViewById(R.id.item_oob_item_transactionType_textview);

                        } else if ("ligne4".equals(metaContextKey)) {
                               myTextView = (TextView) findViewById(R.id.item_oob_item_transactionAmount_textview);

                        } else if ("ligne5".equals(metaContextKey)) {
                            displayWithDatePrefix = Boolean.TRUE;
                            myTextView = (TextView) findViewById(R.id.item_oob_item_transactionDetails_textview);

                        } else if ("sea_templateId".equals(metaContextKey)) {
                                ImageView typeImageView = (ImageView) findViewById(R.id.item_oob_item_transactionImage_textview);
                                // This branch leaves myTextView null, so the text step below is
                                // skipped for the icon key.
                                typeImageView.setImageResource(OOBHelper.getProperOOBPicto(metaContextValue));
                        }

                        if (myTextView != null) {
                            if (displayWithDatePrefix) {
                                String validityLabel = OOBPlugin.getTranslation("OOBValidateBefore");
                                // For example, the entry ("ligne5", v) displays the translation of
                                // "OOBValidateBefore" followed by formatAndTransformOutputDate(v).
                                myTextView.setText(validityLabel + OOBHelper.formatAndTransformOutputDate(metaContextValue));
                            } else if (formatDateValue) {
                                String validityLabel = OOBHelper.formatAndTransformOutputDate(metaContextValue);
                                myTextView.setText(validityLabel);
                            } else {
                                myTextView.setText(metaContextValue);
                            }
                            // The content description is always the raw value, even when the
                            // displayed text is formatted or prefixed.
                            myTextView.setContentDescription(metaContextValue);
                        }
                    }
                }
            }
        }
    }
}
