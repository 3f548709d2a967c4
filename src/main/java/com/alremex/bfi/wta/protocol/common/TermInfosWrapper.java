/*
 * Gathers the running app's package name, label and version name, the OS name and release, the
 * default locale's language and the SEA context's random id into an SdkTerminalInformation. The
 * server form is built from that same object through a Gson tree, so the two classes are matched
 * by JSON field name.
 */
package com.alremex.bfi.wta.protocol.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alremex.bfi.sea.core.context.SeaContext;
import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * Terminal information of this device, for the application (SdkTerminalInformation) and for the
 * server (SEATerminalInformation, the same keys).
 */
public class TermInfosWrapper {

    private static final String OS_NAME = "Android";

    private final SeaContext seaContext;

    public TermInfosWrapper(SeaContext seaContext) {
        this.seaContext = seaContext;
    }

    public SdkTerminalInformation getSdkTerminalInformation() {
        Context context = seaContext.getContext();
        SdkTerminalInformation information = new SdkTerminalInformation();
        information.setAppIdent(context.getPackageName());
        information.setAppName(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        // getPackageInfo throws NameNotFoundException when the package is not found; the version
        // is then left null and every other field is still filled.
        try {
            information.setAppVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            information.setAppVersion(null);
        }
        information.setOsName(OS_NAME);
        information.setOsVersion(Build.VERSION.RELEASE);
        information.setLang(Locale.getDefault().getLanguage());
        information.setRandomId(seaContext.getRandomId());
        return information;
    }

    public SEATerminalInformation getSeaTerminalInformation() {
        Gson gson = new Gson();
        // Gson skips JSON names with no matching field in SEATerminalInformation, so a field
        // present only in SdkTerminalInformation is dropped by this round trip.
        return gson.fromJson(gson.toJsonTree(getSdkTerminalInformation()), SEATerminalInformation.class);
    }
}
