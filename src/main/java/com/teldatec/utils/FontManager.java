package com.teldatec.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the application's assets, each file once.
 */
public class FontManager {

    public static class TYPEFACE {

        private static final Map<String, Typeface> CACHE = new HashMap<>();

        /**
         * @param path the font file's path in the assets, e.g. "fonts/HELVETICALTSTD-ROMAN.OTF"
         */
        public static synchronized Typeface getTypeface(Context context, String path) {
            // The class lock makes the lookup and insert atomic, so each path loads at most once.
            Typeface typeface = CACHE.get(path);
            if (typeface == null) {
                // A missing asset throws here and nothing is cached; entries are never removed.
                typeface = Typeface.createFromAsset(context.getAssets(), path);
                CACHE.put(path, typeface);
            }
            return typeface;
        }
    }
}
