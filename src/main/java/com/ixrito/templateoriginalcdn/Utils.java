/*
 * Scales dp values to the screen width, fills URL placeholders from configuration, and builds two
 * bottom sheet dialogs for the biometry flow. dpToAdaptPx converts dp to pixels and multiplies the
 * result by getRatio. getRatio divides the display width in dp by 320, where the width in dp is
 * the pixel width from getWidth divided by the density from getDensity. Each dialog builder
 * inflates a layout, binds its buttons to menu-item clicks through the plugin context, and
 * dismisses itself when a button is pressed.
 */
package com.ixrito.templateoriginalcdn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.lang.reflect.Method;

public class Utils {
    /**
     * Worked example: 10 dp on a 720 px wide screen with density 2.0 gives 20 px and a width of
     * 360 dp. The ratio is 360 / 320 = 1.125, so (int)(20 * 1.125) = 22. The cast truncates the
     * result.
     */
    public static int dpToAdaptPx(int dp, Context context) {
        return (int) (Utils.dpToPx(dp, context) * getRatio(context));
    }

    private static int dpToPx(int dp, Context context) {
        // applyDimension multiplies dp by the density of the resources' metrics. The int cast then
        // truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }

    private static float getDensity(Context context) {
        // Reads the metrics of the default display through the window manager, the same display
        // that getWidth measures. The two values therefore combine consistently in getWidthDp.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        return displayMetrics.density;
    }

    // Ratio between the screen width and a 320 dp reference width
    private static float getRatio(Context context) {
        // Dividing as double keeps the fraction, so a 411 dp width gives about 1.284. Integer
        // division would give 1 for any width from 320 to 639 dp.
        double ratio = getWidthDp(context) / (double)320;
        return (float) ratio;
    }

    private static int getWidth(Context context) {
        int width;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        try {
            Class<?> c = display.getClass();
            // getSize is looked up and called by reflection. If the lookup or the call throws, the
            // catch falls back to the display's getWidth. Either way the result is in pixels.
            Method method = c.getMethod("getSize", Point.class);
            Point size = new Point();
            method.invoke(display, size);
            width = size.x;
        } catch (Exception e) {
            width = display.getWidth();
        }
        return width;
    }

    private static int getWidthDp(Context context) {
        int width = getWidth(context);
        float density = getDensity(context);
        // Adding 0.5 before the int cast rounds to the nearest whole number for non-negative
        // values. For example, 1080 px / 2.625 = 411.43, which becomes 411.
        return (int) ((double) width / density + 0.5);
    }

    public static String replacePlaceHolders(String url) {
        // Null and empty URLs are returned unchanged, without any lookup.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Every occurrence of each placeholder is replaced. replaceAll reads its second argument
        // as a replacement pattern, so "$" or "\" in a configuration value are treated specially
        // rather than copied literally.
        return url.replaceAll("\\{wsBaseUrl\\}", OriginalCDNTemplate.getConfiguration("wsBaseUrl"))
            .replaceAll("\\{urlLegalNotice\\}", OriginalCDNTemplate.getConfiguration("urlLegalNotice"));
    }

    /**
     * Both the link text and the activate button open the "cdnVpass" menu item, passing
     * "cdnBiometrie" as returnIdMenu, and then dismiss the dialog. Cancel only dismisses.
     */
    public static void showBioVpassBottomSheetDialog(Activity context){

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BioVpassBottomDialog);
        bottomSheetDialog.setContentView(R.layout.bio_vpass_bottom_dialog);

        // The casts require the layout to define these ids as AppCompat widgets. If an id is
        // absent, findViewById returns null and setting a listener on it throws.
        TextView whatVpassTextView = (AppCompatTextView)bottomSheetDialog.findViewById(R.id.what_vpass_textview);
        Button activateBio = (AppCompatButton)bottomSheetDialog.findViewById(R.id.activateVPass);
        Button cancelBio = (AppCompatButton)bottomSheetDialog.findViewById(R.id.cancelVPass);

        // The "what is vpass" link opens the vpass menu item as well

        whatVpassTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // return to the biometry menu afterwards
                Bundle bundle = new Bundle();
                // The bundle travels with the simulated click, so the target menu item receives
                // the id of the menu to return to.
                bundle.putString("returnIdMenu", "cdnBiometrie");
                // Open the vpass menu item with returnIdMenu set to biometry
                BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnVpass", bundle);
                // The dialog is declared final so the anonymous listeners can capture it and
                // dismiss it after requesting navigation.
                bottomSheetDialog.dismiss();
            }
        });

        activateBio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // return to the biometry menu afterwards
                Bundle bundle = new Bundle();
                bundle.putString("returnIdMenu", "cdnBiometrie");

                // Open the vpass menu item with returnIdMenu set to biometry
                BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnVpass", bundle);
                bottomSheetDialog.dismiss();
            }
        });

        cancelBio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Uses the same dialog style with a different layout, then adapts that layout in code: it
     * relabels the button, sets the info text and hides the link.
     */
    public static void showBioConfigurationBottomSheetDialog(Activity context){

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BioVpassBottomDialog);
        bottomSheetDialog.setContentView(R.layout.bio_activate_bottom_dialog);

        TextView whatVpassTextView = (AppCompatTextView)bottomSheetDialog.findViewById(R.id.what_vpass_textview);
        Button activateBio = (AppCompatButton)bottomSheetDialog.findViewById(R.id.activateBio);
        Button cancelBio = (AppCompatButton)bottomSheetDialog.findViewById(R.id.cancelBio);

        TextView infoText = (AppCompatTextView)bottomSheetDialog.findViewById(R.id.infoText);

        activateBio.setText("Configurer");
        infoText.setText("Pour bénéficier de la reconnaissance biométrique, veuillez activer l'empreinte digitale dans les paramètres de votre téléphone.");
        // GONE removes the link from the layout entirely, so it also takes up no space.
        whatVpassTextView.setVisibility(View.GONE);

        activateBio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The steps run in this order: dismiss the dialog, move to the "cdnNewDashboard"
                // menu item, then open the system fingerprint enrolment screen.
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context, not from an Activity.
                bottomSheetDialog.dismiss();
                BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnNewDashboard");
                Context mContext = BasePlugin.getPluginContext().getApplication().getApplicationContext();
                mContext.startActivity((new Intent(Settings.ACTION_FINGERPRINT_ENROLL)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        });

        cancelBio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }
}
