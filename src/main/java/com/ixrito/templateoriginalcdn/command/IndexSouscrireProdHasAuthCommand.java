/*
 * Builds a navigation request for the exposed "webview/default" screen, pointing it at the
 * subscription page under the "{wsBaseUrl}" placeholder with a "Souscription" header. It fires the
 * request and reports success without waiting for it.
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
 * Opens the subscription page in the default webview.
 */

public class IndexSouscrireProdHasAuthCommand extends BaseCommand {
    /**
     * The path is relative: it is appended to the "{wsBaseUrl}" placeholder after a "/" separator.
     */
    public static final String URL_SOUSCRIRE = "mobile/ihmins/rich/modules/souscription/index.html";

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

        // The URL still contains the literal "{wsBaseUrl}" token. Utils.replacePlaceHolders is the
        // code that turns that token into the configured base URL.
        request.getParameters().putString("insideUrl", "{wsBaseUrl}/" + URL_SOUSCRIRE);
        request.getParameters().putString("headerTitle", "Souscription");
        request.getParameters().putString("accessibilityHeaderTitle", "Souscription");

        // Subscribing with DefaultObserver starts the navigation. SUCCEED is returned straight
        // away rather than after the navigation completes.
        BasePlugin.getPluginContext().navigateTo(request).subscribe(new DefaultObserver<>());
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }
}
