// Stand-in for androidx.databinding.adapters (databinding-adapters is not served here): the members this app calls.
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        // Unlike the library, this sets null over empty text and skips changes that differ only in
        // spans.
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }
}
