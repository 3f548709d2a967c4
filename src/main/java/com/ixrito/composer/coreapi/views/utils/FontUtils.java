package com.ixrito.composer.coreapi.views.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's typefaces to a view tree.
 */
public final class FontUtils {

    private FontUtils() {
    }

    /**
     * The app's typefaces: the regular one and the medium (bold) one.
     */
    public static final class TYPEFACE {
        private TYPEFACE() {
        }

        public static Typeface HelveticaNeuelEx(Context context) {
            return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }

        public static Typeface HelveticaNeuelMedEx(Context context) {
            return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }
    }

    /**
     * Sets the given typefaces on every TextView under the view: the bold one on text styled bold,
     * the regular one on the rest.
     */
    public static void applyCustomFont(View view, Typeface regular, Typeface bold) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A TextView with no typeface counts as regular. Boldness is read from the typeface
            // already set, so running this again on the same tree keeps bold text bold only while
            // the bold typeface reports isBold().
            Typeface current = textView.getTypeface();
            textView.setTypeface(current != null && current.isBold() ? bold : regular);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recurses through every descendant. A view that is neither a TextView nor a ViewGroup
            // is left as it is.
            for (int i = 0; i < group.getChildCount(); i++) {
                applyCustomFont(group.getChildAt(i), regular, bold);
            }
        }
    }
}
