/*
 * Starts the application: it sets up the shared ContextHolder, runs the base start-up, and outside
 * isolated processes calls the external-library hook and sets WebView debugging. registerElements
 * hands ContextHolder the plugin classes and the single template class the app is built from.
 * Every call there goes through ContextHolder.getInstance(), so initInstance must have run first.
 */
package com.ixrito.composer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Process;
import android.webkit.WebView;

import com.ixrito.composer.coreapi.navigation.BaseApplication;
import com.ixrito.composer.coreengine.ContextHolder;
import com.ixrito.pluginauthenticationkeyboard.AuthenticationKeyboardPlugin;
import com.ixrito.pluginbankcdn.BankCdnPlugin;
import com.ixrito.plugincache.CachePlugin;
import com.ixrito.plugincdnadsprovider.CdnAdsProviderPlugin;
import com.ixrito.plugincdnwebview.WebviewCDNPlugin;
import com.ixrito.plugincompatibilitycdn.CompatibilityCDNPlugin;
import com.ixrito.plugindashboardcdn.DashboardCdnPlugin;
import com.ixrito.pluginflurrytagging.PFTPlugin;
import com.ixrito.pluginlocalmenucdn.LocalMenuCdnPlugin;
import com.ixrito.pluginnativefunctions.NativeFunctionsPlugin;
import com.ixrito.pluginnotificationscdn.NotificationsCdnPlugin;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginuserpreferences.UserPreferencesPlugin;
import com.ixrito.pluginwatchextension.WatchExtensionPlugin;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;
import com.ixrito.pluginwebservicesremote.WebserviceRemotePlugin;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;

import app.alrolix.AlroLixPlugin;

public class ComposerApplication extends BaseApplication {

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        // Runs before super.onCreate() so that ContextHolder.getInstance() already has an instance
        // when base-class start-up code or registerElements uses it.
        ContextHolder.initInstance(this);
        super.onCreate();

        // Isolated processes skip the library hook and the WebView setting; only a normal app
        // process reaches them.
        if (!Process.isIsolated()) {
            enableExternalLibraries();
            // Applied only up to API level 30; with DEBUG false in BuildConfig, remote debugging
            // of WebView contents stays off.
            if (Build.VERSION.SDK_INT <= 30) {
                WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
            }
        }
    }

    /**
     * Empty hook that subclasses may override; it is called only from onCreate and only outside
     * isolated processes.
     */
    protected void enableExternalLibraries() {
    }

    @Override
    protected void registerElements() {
        // Registers plugin classes, not instances, with the shared holder; nineteen plugins are
        // listed here.
        ContextHolder.getInstance().registerPlugin(LocalMenuCdnPlugin.class);
        ContextHolder.getInstance().registerPlugin(CachePlugin.class);
        ContextHolder.getInstance().registerPlugin(UserPreferencesPlugin.class);
        ContextHolder.getInstance().registerPlugin(AuthenticationKeyboardPlugin.class);
        ContextHolder.getInstance().registerPlugin(ProfileManagementPlugin.class);
        ContextHolder.getInstance().registerPlugin(AlroLixPlugin.class);
        ContextHolder.getInstance().registerPlugin(WebservicesCdnPlugin.class);
        ContextHolder.getInstance().registerPlugin(WebserviceRemotePlugin.class);
        ContextHolder.getInstance().registerPlugin(WebviewCDNPlugin.class);
        ContextHolder.getInstance().registerPlugin(NativeFunctionsPlugin.class);
        ContextHolder.getInstance().registerPlugin(CompatibilityCDNPlugin.class);
        ContextHolder.getInstance().registerPlugin(PFTPlugin.class);
        ContextHolder.getInstance().registerPlugin(TeldatecFeaturesPlugin.class);
        ContextHolder.getInstance().registerPlugin(DashboardCdnPlugin.class);
        ContextHolder.getInstance().registerPlugin(CdnAdsProviderPlugin.class);
        ContextHolder.getInstance().registerPlugin(NotificationsCdnPlugin.class);
        ContextHolder.getInstance().registerPlugin(WatchExtensionPlugin.class);
        ContextHolder.getInstance().registerPlugin(OOBPlugin.class);
        ContextHolder.getInstance().registerPlugin(BankCdnPlugin.class);

        // The one template class is registered after all the plugins.
        ContextHolder.getInstance().registerTemplate(OriginalCDNTemplate.class);
    }
}
