/*
 * Registers a plugin that, on start, stores a "Version-Appli" webview cookie holding a user-agent
 * string. It also exposes two commands that return that string or a header map built around it.
 * The constructor loads the plugin descriptor from a raw resource. Every static helper looks up
 * names, configuration, translations and colors through that descriptor, so the constructor must
 * run before any of them is called. buildCDNUserAgent combines the "environment" configuration,
 * app version, device model, Android release and locale into one header value.
 */
package com.ixrito.pluginbankcdn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.pluginbankcdn.command.GetCDNUserAgentCommand;
import com.ixrito.pluginbankcdn.command.GetOobHeadersCommand;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Plugin specific to Bank CDN.
 */
public class BankCdnPlugin extends BasePlugin {
    private static final String TAG = "BankCdnPlugin";
    /**
     * The same resource id is used for registration in the constructor and for lookup in
     * getPluginDescriptor; both must match or lookups will not find this descriptor.
     */
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pkc_descriptor;

    public BankCdnPlugin(PluginContext pluginContext) {
        super(pluginContext);
        // The descriptor is registered here so that getCommandIntents and the other static helpers
        // can resolve it later.
        PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    @Override
    public void onEvent(Event event) {
        // Only ON_START does any work; every other event type is just logged at debug level.
        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "BankCdnPlugin started");
                // The cookie is rebuilt and set again each time an ON_START event arrives.
                addCDNVersionCookie();
                break;

            default:
                CdnLog.d(TAG, "BankCdnPlugin " + event.getType() + ": nothing to do");
                break;
        }
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        List<ActionIntent> list = new ArrayList<>();
        // Each command name is resolved against the descriptor, so these strings must match its
        // exposed command entries.
        list.add(new ActionIntent(getExposedCommand("BankContextGetOobHeadersCommand"), GetOobHeadersCommand.class));
        list.add(new ActionIntent(getExposedCommand("GetCDNUserAgentCommand"), GetCDNUserAgentCommand.class));
        return list;
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        // This plugin contributes no navigation targets.
        return Collections.emptyList();
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        // This plugin contributes no main menu entries.
        return Collections.emptyList();
    }

    private static void addCDNVersionCookie() {
        // Uri.encode percent-encodes spaces and semicolons in the user agent, for example " "
        // becomes "%20", and leaves "/" as is because it is passed as an allowed character.
        String ua = Uri.encode(buildCDNUserAgent(), "/");
        HttpCookie cookie = new HttpCookie("Version-Appli", ua);
        // The cookie is scoped to the URL held in the "wsBaseUrl" configuration key.
        CookieHelper.addWebviewCookie(cookie, getConfiguration("wsBaseUrl"));
    }

    /**
     * The descriptor is fetched by resource id on every call, not cached in a field.
     */
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    public static ExposedCommandName getExposedCommand(String commandName) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), commandName);
    }

    public static ConsumedCommandName getConsumedCommand(String commandName) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), commandName);
    }

    public static ExposedNavigationName getExposedNavigation(String navigationName) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), navigationName);
    }

    public static ConsumedNavigationName getConsumedNavigation(String navigationName) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), navigationName);
    }

    /**
     * Lookups are keyed by this plugin's descriptor acronym, so configuration values are scoped to
     * this plugin; getTranslation and getColor below use the same scoping.
     */
    public static String getConfiguration(String key) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), key);
    }

    public static String getTranslation(String key) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), key);
    }

    public static String getColor(String color) {
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), color);
    }

    /**
     * Builds the user agent shared by the cookie and both commands; it throws
     * IllegalArgumentException when the "environment" configuration is null or empty, and callers
     * do not catch it.
     */
    public static String buildCDNUserAgent() {
        String version = getConfiguration("environment");
        if (TextUtils.isEmpty(version)) {
            throw new IllegalArgumentException("environment property is not set.");
        }
        // Any value other than exactly "ENT" maps to "PRO", for example "REC" gives "PRO".
        String environment = version.equals("ENT") ? "ENT" : "PRO";

        Context appContext = sPluginContext.getApplication();

        PackageInfo pkgInfo = null;
        // A failed package lookup is only logged; pkgInfo stays null and the version falls back
        // below.
        try {
            PackageManager pkgManager = appContext.getPackageManager();
            pkgInfo = pkgManager.getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            CdnLog.d(TAG, e.getMessage(), e);
        }

        // "1.0.0" is used when the package info or its versionName is missing.
        String appVersion = pkgInfo != null && pkgInfo.versionName != null ? pkgInfo.versionName : "1.0.0";
        String deviceModel = Build.MODEL;
        String deviceVersionRelease = Build.VERSION.RELEASE;
        Locale lang = BasePlugin.getPluginContext().getApplication().getResources().getConfiguration().locale;
        // A null locale gives "fr_FR"; a locale with no country, such as a language-only "en",
        // gives "en_" because getCountry returns an empty string.
        String langStr = lang != null ? lang.getLanguage() + "_" + lang.getCountry() : "fr_FR";
        // Example: environment "ENT", version "2.3.1", model "ModelX", release "13" and locale
        // fr_FR give "L'Appli-OOB-CDN-ENT-MOB/2.3.1 (ModelX; Android 13; fr_FR)".
        String completeHeader = String.format("L'Appli-OOB-CDN-%s-MOB/%s (%s; Android %s; %s)", environment, appVersion, deviceModel, deviceVersionRelease, langStr);
        CdnLog.d(TAG, "completeHeader: " + completeHeader);
        return completeHeader;
    }
}
