/*
 * Builds a request for the exposed "webview/default" screen that loads the appointment page under
 * the "{wsBaseUrl}" placeholder with a "Mon conseiller" header. It fires the request and returns
 * success without waiting for the navigation.
 */
package com.ixrito.templateoriginalcdn.command;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;

/**
 *
 * Opens the appointment page ("Mon conseiller") in the default webview.
 */

public class indexRendezvousCommand extends BaseCommand {
    public static final String URL_RENDEZVOUS = "icd/zcl/rendezvous/index.html";

    @Override
    public boolean checkParameters() {
        return true;
    }

    @Override
    protected ActionResult run() throws CommandException {
        NavigationRequest request = new NavigationRequest(ExposedNavigationName
                .getUnsafeExposedNavigationName("webview/default"));

        // Main menu entry of the opened page
        request.setMainMenuEntry(MenuEntryHelper.createUnenrolEpargnedMenuEntry());

        // The resulting URL is "{wsBaseUrl}/icd/zcl/rendezvous/index.html", and the placeholder
        // token is still literal at this point. The visible header and the accessibility header
        // carry the same text.
        request.getParameters().putString("insideUrl", "{wsBaseUrl}/" + URL_RENDEZVOUS);
        request.getParameters().putString("headerTitle", "Mon conseiller");
        request.getParameters().putString("accessibilityHeaderTitle", "Mon conseiller");

        // Subscribing with DefaultObserver starts the navigation. The success result below does
        // not depend on its outcome.
        BasePlugin.getPluginContext().navigateTo(request).subscribe(new DefaultObserver<>());
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }
}
