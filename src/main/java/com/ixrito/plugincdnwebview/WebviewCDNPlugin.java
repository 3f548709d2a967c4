/*
 * Plugin entry point for the WebView feature. It registers one navigation controller and three
 * commands, each under a name resolved from a descriptor resource. It reacts to start and
 * profile-change events by setting cookie behaviour and headers-related URL data. The static
 * helpers resolve command names, navigation names, configuration, translations and colours through
 * that same descriptor, keyed by its acronym. The constructor registers the descriptor with
 * PluginDescriptionHelper, and the lookups here read it by the same resource id.
 */
package com.ixrito.plugincdnwebview;

import android.os.Build;
import android.webkit.CookieManager;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.plugincdnwebview.command.HighlightMainMenuItemCommand;
import com.ixrito.plugincdnwebview.command.SelectMainMenuItemCommand;
import com.ixrito.plugincdnwebview.command.SendEventCommand;
import com.ixrito.plugincdnwebview.navigation.WebViewController;
import com.ixrito.plugincdnwebview.utils.WebviewCDNUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebviewCDNPlugin extends BasePlugin {

    private static final String TAG = "WebviewCDNPlugin";
    /**
     * The one resource id shared by the constructor's registration and every static lookup below.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pwd_descriptor;

    public WebviewCDNPlugin(PluginContext pluginContext) {
        super(pluginContext);
        // Uses the static context from BasePlugin, which the super call has been given, rather
        // than the parameter directly.
        PluginDescriptionHelper.initInstance(BasePlugin.sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        // This plugin adds nothing to the main menu.
        return Collections.emptyList();
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        List<ActionIntent> result = new ArrayList<>();
        // The key "WebViewController" is turned into its exposed navigation name through the
        // descriptor before binding it to the controller class.
        result.add(new ActionIntent(getExposedNavigation("WebViewController"), WebViewController.class));
        return result;
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        List<ActionIntent> result = new ArrayList<>();

        // Each command is bound under the exposed name its key resolves to in the descriptor.
        result.add(new ActionIntent(getExposedCommand("SendEventCommand"), SendEventCommand.class));
        result.add(new ActionIntent(getExposedCommand("HighlightMainMenuItemCommand"), HighlightMainMenuItemCommand.class));
        result.add(new ActionIntent(getExposedCommand("SelectMainMenuItemCommand"), SelectMainMenuItemCommand.class));

        return result;
    }

    @Override
    public void onEvent(Event event) {

        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "WebviewCDNPlugin started");
                // Cookies are turned on only when SDK_INT is above 16, that is API 17 and later.
                if (Build.VERSION.SDK_INT > 16) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                }
                // Both calls receive the configured base URL, with null as the second argument.
                WebviewCDNUtils.addProvenance(getConfiguration("wsBaseUrl"), null);
                WebviewCDNUtils.addAppVersion(getConfiguration("wsBaseUrl"), null);
                break;
            case ON_PROFILE_CHANGED:
                // On a profile change the GDASESSID cookie for the base URL is removed, so the
                // previous profile's web session is not carried over.
                CookieStore.getInstance().deleteCookie("GDASESSID", getConfiguration("wsBaseUrl"));
                break;
            default:
                break;
        }
    }

    // Plugin external elements
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        // Looked up again by resource id on every call; nothing is cached in this class.
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    public static ConsumedCommandName getConsumedCommand(String pKey) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), pKey);
    }

    public static ConsumedNavigationName getConsumedNavigation(String pKey) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), pKey);
    }

    public static ExposedCommandName getExposedCommand(String pKey) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), pKey);
    }

    public static ExposedNavigationName getExposedNavigation(String pKey) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), pKey);
    }

    /**
     * Return a translation value
     */
    public static String getTranslation(String pKey) {
        // Keys are scoped by the descriptor's acronym, so the same key in another plugin does not
        // clash.
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), pKey);
    }

    public static String getConfiguration(String pKey) {
        // Scoped by acronym in the same way as translations. CDNJSBridgeInterface reads its
        // allowlist through this method.
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), pKey);
    }

    public static String getColor(String pKey) {
        // Scoped by acronym in the same way as configuration.
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), pKey);
    }
}
