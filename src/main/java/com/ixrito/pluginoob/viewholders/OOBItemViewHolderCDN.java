/*
 * Fills one transaction row from its meta-context map and keeps the bound transaction for later
 * lookup through getSdkTransaction. Each entry is matched by key. "ligne1" becomes a formatted
 * date in the title view, and "ligne5" becomes a translated validity prefix plus a formatted date
 * in the details view. "ligne2", "ligne3" and "ligne4" go unchanged to the date, type and amount
 * views, and "sea_templateId" picks the image resource. Entries that are null, have empty keys or
 * have unlisted keys change nothing.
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

public class OOBItemViewHolderCDN extends BaseHolder<OOBTransactionInfo> {
    /**
     * Overwritten on each bind, so a reused row reports the transaction it currently shows.
     */
    public OOBTransactionInfo mSdkTransaction;

    public OOBTransactionInfo getSdkTransaction() {
        return mSdkTransaction;
    }

    @Override
    public void setContent(Resources resources, int position, OOBTransactionInfo content) {
        // Calls a method on content, so a null content fails at this line.
        HashMap<String, String> transactionMetaContexts = content.getMetaContexts();
        mSdkTransaction = content;

        if (transactionMetaContexts != null) {

            final Set<Map.Entry<String, String>> entries = transactionMetaContexts.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Both flags start false for each entry, so only the matching key can enable date
                // formatting or the prefix.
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
                            // The icon key sets no text view, so the text step below does nothing
                            // for it.
                            typeImageView.setImageResource(OOBHelper.getProperOOBPicto(metaContextValue));
                        }

                        if (myTextView != null) {
                            if (displayWithDatePrefix) {
                                String validityLabel = OOBPlugin.getTranslation("OOBValidateBefore");
                                // For example, the entry ("ligne5", v) yields the translated
                                // "OOBValidateBefore" label followed by the formatted date of v.
                                myTextView.setText(validityLabel + OOBHelper.formatAndTransformOutputDate(metaContextValue));
                            } else if (formatDateValue) {
                                String validityLabel = OOBHelper.formatAndTransformOutputDate(metaContextValue);
                                myTextView.setText(validityLabel);
                            } else {
                                myTextView.setText(metaContextValue);
                            }
                            // Accessibility reads the unformatted value, not the prefixed or
                            // formatted text shown on screen.
                            myTextView.setContentDescription(metaContextValue);
                        }
                    }
                }
            }
        }
    }
}
