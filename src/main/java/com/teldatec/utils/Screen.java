/*
 * Scales a view tree to the screen by multiplying sizes, margins, padding, text size and WebView
 * zoom by a ratio, which by default is the screen width in dp divided by 320. Each adapted view
 * keeps the ratio it last received in a tag, so a later call applies only the step from that
 * stored value to the new one, and a repeated call with the same ratio changes nothing. The
 * remaining helpers read density, pixel size, rotation and dp conversions from the default
 * display, and getRatio builds on getWidthDp and getDensity.
 */
package com.teldatec.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;

public class Screen {
    /**
     * A view whose adapt tag holds this value is skipped entirely by adapt, together with all of
     * its children.
     */
    public static Float IGNORE = -1f;
    // View tag key: when set, the view's padding is left unscaled
    public static final int IS_NINE_PATCH = 456452747;

    public static View adapt(Context context, View view) {
        return adapt(context, view, getRatio(context));
    }

    public static View adaptSubRatio(Context context, View view, float subRatio) {
        // Moves only part of the way from 1 to the full ratio: on a 360 dp wide screen the ratio
        // is 1.125, so a subRatio of 0.5 gives 1 + 0.125 * 0.5 = 1.0625.
        return adapt(context, view, 1f + (getRatio(context) - 1) * subRatio);
    }

    public static float getSubRatio(Context context, float ratio) {
        return 1f + (getRatio(context) - 1) * ratio;
    }

    @SuppressLint("NewApi")
    public static View adapt(Context context, View view, float ratio) {
        if (view == null) return view;
        // Holds the ratio applied on an earlier call; an absent or non-Float tag counts as 0,
        // meaning never adapted.
        Object tag = view.getTag(R.string.tag_screen_adapt);

        float oldRatio = 0;
        if (tag != null && tag instanceof Float) oldRatio = (Float) tag;
        if (oldRatio == IGNORE) return view;
        // Returning before the tag is written keeps repeated calls with the same ratio from
        // compounding the scale.
        if (ratio == oldRatio) return view;
        view.setTag(R.string.tag_screen_adapt, ratio);
        // k is the step still to apply: a fresh view takes the whole ratio, while a view stored at
        // 1.125 and now given 1.5 is scaled by 1.5 / 1.125 ≈ 1.333.
        float k = oldRatio == 0 ? ratio : ratio / oldRatio;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are
            // negative, stay unchanged.
            layoutParams.width = layoutParams.width > 0 ? (int) (layoutParams.width * k) : layoutParams.width;
            layoutParams.height = layoutParams.height > 0 ? (int) (layoutParams.height * k) : layoutParams.height;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            view.setMinimumHeight((int) (view.getMinimumHeight() * k));
            view.setMinimumWidth((int) (view.getMinimumWidth() * k));
        } else {
            // Older APIs: the minimum height is read from a "minHeight..." string tag
            Object minHeight = view.getTag();
            if (minHeight != null && minHeight instanceof String && String.valueOf(minHeight).startsWith("minHeight")) {
                try {
                    // The offset 10 skips the nine letters of "minHeight" and one separator
                    // character, so a tag "minHeight:48" yields 48.
                    int value = Integer.parseInt(String.valueOf(minHeight).substring(10));
                    int height = (int) (value * k);
                    view.setMinimumHeight(height);
                    Log.e("screen", "value tail " + value + " = " + height);
                } catch (Exception e) {
                    Log.e("screen", "value invalide " + minHeight);
                }
            }
        }

        if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = (int) (marginLayoutParams.leftMargin * k);
            marginLayoutParams.topMargin = (int) (marginLayoutParams.topMargin * k);
            marginLayoutParams.rightMargin = (int) (marginLayoutParams.rightMargin * k);
            marginLayoutParams.bottomMargin = (int) (marginLayoutParams.bottomMargin * k);
        }

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize returns pixels, so the new size is set in pixels to avoid multiplying by
            // density a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * k);
        }

        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            // Initial scale is a percentage: with k = 1.5 and density 2 it becomes 300.
            webView.setInitialScale(((int) (100 * k * getDensity(context))));
        }
        // Padding is scaled unless the view carries any value under the IS_NINE_PATCH tag.
        if (view.getTag(IS_NINE_PATCH) == null) {
            view.setPadding(
                    ((int) (view.getPaddingLeft() * k)),
                    ((int) (view.getPaddingTop() * k)),
                    ((int) (view.getPaddingRight() * k)),
                    ((int) (view.getPaddingBottom() * k)));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get the full ratio, not k, so each child stores the same ratio as its
                // parent and works out its own step from its stored value.
                adapt(context, group.getChildAt(i), ratio);
            }
        }
        return view;
    }

    public static void markNoAdapt(View view) {
        // Clearing the tag makes the next adapt treat the view as fresh and apply the full ratio
        // again.
        view.setTag(R.string.tag_screen_adapt, null);
    }

    public static boolean isAdapt(View view) {
        return view.getTag(R.string.tag_screen_adapt) != null;
    }

    public static int pxToDp(int px, Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;
        float densityDef = 160f;
        // Converts with 160 dpi as the baseline, truncating: 300 px at 480 dpi gives 300 / 3 = 100
        // dp.
        return (int) (px / (densityDpi / densityDef));
    }

    public static int dpToPx(int dip, Context c) {
        Resources r = c.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
    }

    public static int dpToAdaptPx(int dip, Context c) {
        // Result is truncated twice, once in the dp conversion and once after multiplying by the
        // screen ratio.
        int px = dpToPx(c, dip);
        return (int) (px * getRatio(c));
    }

    public static int dpToAdaptPx(Context c, int dip) {
        return dpToAdaptPx(dip, c);
    }

    public static int dpToPx(Context c, int dip) {
        return dpToPx(dip, c);
    }

    public static float getDensity(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics.density;
    }

    public static int getHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height;
        try {
            // getSize is looked up by reflection; if the lookup or call throws, the older
            // getHeight is used instead.
            Method mGetRawH = display.getClass().getMethod("getSize", Point.class);
            Point screenSize = new Point();
            mGetRawH.invoke(display, screenSize);
            height = screenSize.y;
        } catch (Exception e) {
            height = display.getHeight();
        }
        return height;
    }

    public static int getHeightDp(Context context) {
        // Adding 0.5 before the cast rounds to the nearest whole dp instead of truncating.
        return (int) (((double) getHeight(context)) / ((double) getDensity(context)) + 0.5);
    }

    public static int getWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        try {
            Method mGetRawW = display.getClass().getMethod("getSize", Point.class);
            Point screenSize = new Point();
            mGetRawW.invoke(display, screenSize);
            width = screenSize.x;
        } catch (Exception e) {
            width = display.getWidth();
        }
        return width;
    }

    public static int getWidthDp(Context context) {
        return (int) (((double) getWidth(context)) / ((double) getDensity(context)) + 0.5);
    }

    public static boolean isHorizontal(Context context) {
        int o = getOrientation(context);
        // Rotation values 1 and 3 are the 90 and 270 degree rotations; the fallback path returns
        // getOrientation instead.
        return o == 1 || o == 3;
    }

    public static boolean isVertical(Context context) {
        int o = getOrientation(context);
        return o == 0 || o == 2;
    }

    public static boolean isQuatreTiers(Context context) {
        // True only when height to width is exactly 4:3 in pixels, for example 1024 high and 768
        // wide, since 1024 * 3 = 768 * 4.
        return getHeight(context) * 3 == getWidth(context) * 4;
    }

    public static int getOrientation(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation;
        try {
            Method getRotationMethod = display.getClass().getMethod("getRotation");
            orientation = ((Integer) getRotationMethod.invoke(display)).intValue();
        } catch (Exception e) {
            orientation = display.getOrientation();
        }
        return orientation;
    }

    public static float getRatio(Context context) {
        int width = getWidthDp(context);
        // The ratio is 1 on a 320 dp wide screen; a 360 dp wide screen gives 1.125.
        return (float) (((double) width) / 320d);
    }
}
