package com.ixrito.cdn.mc;

import android.os.Bundle;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreengine.watch.WatchService;
import com.ixrito.pluginprofilemanagement.ProfileManagementPlugin;
import com.ixrito.pluginwatchextension.WatchExtensionPlugin;
import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;
import com.ixrito.pluginwebservicescdn.helpers.WsCallHelper;
import com.ixrito.stubs.bankserver.BankServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.HttpCookie;

import testsupport.AppTestCase;

/**
 * The phone side of the watch bridge, in the application the engine runs: the bank web services
 * stand-in (port of the settings), the phone's profile as a sign-in leaves it, and WatchService
 * created as Play services creates it when the watch sends a message.
 */
final class PhoneSide {

    static final String CUSTOMER = "12345678";

    private final BankServer server;
    private ServiceController<WatchService> service;

    PhoneSide() throws IOException {
        server = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        // Called only to create the shared store before signIn adds the session cookie.
        CookieStore.getInstance();
    }

    /** The first profile (it becomes the watch profile), made current. */
    PhoneSide addProfile() throws Exception {
        AppTestCase.addAndSwitchToProfile("Perso", 0);
        // The watch profile id becomes "0" only after the first profile is added, and not at once,
        // so it is waited for.
        AppTestCase.eventually(() -> "0".equals(WatchExtensionPlugin.getWatchProfileId()));
        return this;
    }

    /**
     * What a sign-in leaves: the session cookie, the customer's profile fetched into the current
     * profile's preferences, and hasConnectedOnce. The profile is fetched and kept as
     * WsCDNProfileCommand does, without its device enrolment step, which looks for the template's
     * screen (not in the build yet).
     */
    PhoneSide signIn() throws Exception {
        CookieHelper.addWebviewCookie(new HttpCookie("GDASESSID", server.openSession(CUSTOMER)), server.baseUrl());
        Bundle get = new Bundle();
        get.putString("url", WebservicesCdnPlugin.getConfiguration("wsBaseUrl") + WebservicesCdnPlugin.getConfiguration("wsProfilUrl"));
        // processResult keeps the fetched profile in the current profile's preferences, as
        // WsCDNProfileCommand does.
        WsCallHelper.processResult(run(new CommandRequest(WebservicesCdnPlugin.getConsumedCommand("WsGetCommand")), get));
        Bundle entries = new Bundle();
        entries.putString("hasConnectedOnce", "true");
        Bundle set = new Bundle();
        set.putBundle("entries", entries);
        // Preference values go in as strings inside an "entries" bundle, hence "true" as text.
        run(new CommandRequest(ProfileManagementPlugin.getExposedCommand("CurrentProfileSetUserPreferencesCommand")), set);
        // The adviser's name appearing in the preferences shows the profile fetch has been stored.
        AppTestCase.eventually(() -> WatchExtensionPlugin.getPreference("conseillerNom", true) != null);
        return this;
    }

    PhoneSide startWatchService() {
        // Only create(): the service is brought up as it is when a message arrives, not started by
        // an intent.
        service = Robolectric.buildService(WatchService.class).create();
        return this;
    }

    void stop() {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    private static ActionResult run(CommandRequest request, Bundle parameters) {
        // The parameters are merged into the request's own bundle before the command runs.
        request.getParameters().putAll(parameters);
        return AppTestCase.await(BasePlugin.getPluginContext().runCommand(request));
    }
}
