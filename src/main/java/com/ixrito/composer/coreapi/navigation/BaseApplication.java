/*
 * Sets up the process when the application starts, except in isolated processes, where it does
 * nothing. The subclass registration hook runs first. Two named Firebase apps are then built from
 * plugin configuration values, and any process other than the main one gets its own WebView data
 * directory. The subclass hook always runs before any plugin config value is read.
 */
package com.ixrito.composer.coreapi.navigation;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

public abstract class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can load.
        MultiDex.install(this);
    }
    protected abstract void registerElements();

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // Isolated processes skip every step below, including the subclass registration.
        if (!android.os.Process.isIsolated()) {
            registerElements();
            FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
            builder.setApplicationId(BasePlugin.getPluginContext().getPluginConfig("BP", "alertingApplicationId"));
            builder.setApiKey(BasePlugin.getPluginContext().getPluginConfig("BP", "alertingApiKey"));
            builder.setDatabaseUrl(BasePlugin.getPluginContext().getPluginConfig("BP", "alertingDatabaseUrl"));
            // Each app is registered under its own name, and FirebaseApp.getInstance with that
            // name returns it. Initializing the same name a second time in one process throws. The
            // default Firebase app is not created here.
            FirebaseApp.initializeApp(this, builder.build(), "alerting");

            FirebaseOptions.Builder builderDynParam = new FirebaseOptions.Builder();
            builderDynParam.setApplicationId(BasePlugin.getPluginContext().getPluginConfig("BP", "vPassApplicationId"));
            builderDynParam.setApiKey(BasePlugin.getPluginContext().getPluginConfig("BP", "vPassApiKey"));
            builderDynParam.setDatabaseUrl(BasePlugin.getPluginContext().getPluginConfig("BP", "vPassDatabaseUrl"));
            FirebaseApp.initializeApp(this, builderDynParam.build(), "v_pass");

            // Each secondary process needs its own WebView data directory
            if (Build.VERSION.SDK_INT >= 28) {
                String processName = getProcessName();
                if (!getPackageName().equals(processName)) {
                    // From API 28 one WebView data directory can't be shared across processes. Any
                    // process whose name differs from the package name therefore uses that name as
                    // its suffix. This call must happen before the process first uses a WebView.
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        }
    }
}
