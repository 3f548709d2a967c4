/*
 * Reads idMenu, urlTarget and url, then picks an action from urlTarget. "interne" opens an in-app
 * web view tied to a main menu entry, "open_browser?" sends url to the consumed native open-URL
 * command, and any other value does nothing but report success. checkParameters fills the fields
 * with empty-string defaults, so run relies on it being called first, and runAsPromise just wraps
 * run's synchronous result. Requests started here are subscribed with DefaultObserver and not
 * awaited, so the returned success does not reflect their outcome.
 */
package com.ixrito.plugincompatibilitycdn.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.helpers.MenuEntryHelper;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.plugincompatibilitycdn.CompatibilityCDNPlugin;

import java.util.List;

import rx.Observable;

/**
 * Cette command permet d'agir sur la redirection vers des URL.
 */

public class TeldatecActionCommand extends BaseCommand {

    /**
     * Matched exactly and case-sensitively against urlTarget; the external marker includes the
     * trailing question mark.
     */
    private static final String INTERNE_URLTARGET = "interne";
    private static final String EXTERNE_URLTARGET = "open_browser?";

    private static final String PAGE_NAME_HOME = "home";
    private static final String PAGE_NAME_AGENCES = "agences";
    private static final String PAGE_NAME_SIMULATEURS = "simulateurs";
    private static final String PAGE_NAME_NOTES_DE_FRAIS = "notesDeFrais";
    private static final String PAGE_NAME_A_L_ETRANGER = "aLEtranger";

    /**
     * Codes that run's switch routes to one helper each; code 0 returns success at once.
     */
    private static final int ACTION_NON_CLICKABLE = 0;
    private static final int ACTION_OPEN_WEBVIEW = 1;
    private static final int ACTION_OPEN_BROWSER = 2;
    private static final int ACTION_TELDATEC_FEATURES = 3;
    private static final int ACTION_TELDATEC_PDF = 4;
    private static final int ACTION_OPEN_INTERN = 5;


    private int type;
    private String idMenu;
    private String urlTarget;
    private String url;
    private int page;


    @Override
    public boolean checkParameters() {
        // Empty-string defaults let run call equals on urlTarget without a null check; validation
        // itself always passes.
        idMenu = parameters.getString("idMenu", "");
        urlTarget = parameters.getString("urlTarget", "");
        url = parameters.getString("url", "");
        return true;
    }


    @Override
    public ActionResult run() {

        // Reset on each run so a previous call's type does not carry over; an unmatched urlTarget
        // such as "" stays non-clickable.
        type = ACTION_NON_CLICKABLE;

        if (urlTarget.equals(INTERNE_URLTARGET)) {
            type = ACTION_OPEN_INTERN;
        } else if (urlTarget.equals(EXTERNE_URLTARGET)) {
            type = ACTION_OPEN_BROWSER;
        }

        switch (type) {

            case ACTION_OPEN_WEBVIEW:
                openWebViewWithUrl(url);
                break;

            case ACTION_OPEN_BROWSER:
                openBrowserWithUrl(url);
                break;

            case ACTION_TELDATEC_FEATURES:
                launchTeldatecActionCommandWithPage();
                break;

            case ACTION_TELDATEC_PDF:
                openPdfFromUri();
                break;

            case ACTION_OPEN_INTERN:
                createNavigationRequest(url, idMenu);
                break;

            case ACTION_NON_CLICKABLE:
                return new ActionResult(ActionResult.ActionResultState.SUCCEED);

            default:
                return new ActionResult(ActionResult.ActionResultState.FAILED);
        }

        // Every dispatching branch ends here with success once its request has been started.
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        return Observable.just(run());
    }

    /**
     * Opens insideUrl in the generic web view screen, attaching the main menu entry whose
     * identifier is idMenu; an empty insideUrl opens no web view and instead simulates a click on
     * the cdnNewDashboard menu item.
     */
    private void createNavigationRequest(String insideUrl, String idMenu) {
        if (!TextUtils.isEmpty(insideUrl)) {
            NavigationRequest selfNavigationWebViewRequest = new NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName("webview/default"));
            MenuEntry menuEntry = MenuEntryHelper.getMenuEntryByIdentifier(idMenu, BaseTemplate.getApplicationContext().getMainMenuEntries());

            if (menuEntry != null) {
                selfNavigationWebViewRequest.setMainMenuEntry(menuEntry);

                // Sub-menu entries are compared with the {wsBaseUrl} prefix added, so url "/x" is
                // looked up as "{wsBaseUrl}/x".
                MenuEntry subMenuEntry = getSubMenuEntryWith(String.format("{wsBaseUrl}%s", insideUrl), menuEntry);
                if (subMenuEntry != null) {
                    // A matching sub-entry supplies headerTitle, method and
                    // accessibilityHeaderTitle, and the prefixed url is kept.
                    selfNavigationWebViewRequest.getParameters().putString("insideUrl", String.format("{wsBaseUrl}%s", insideUrl));
                    selfNavigationWebViewRequest.getParameters().putString("headerTitle", subMenuEntry.getActionRequest().getParameters().getString("headerTitle"));
                    selfNavigationWebViewRequest.getParameters().putString("method", subMenuEntry.getActionRequest().getParameters().getString("method"));
                    selfNavigationWebViewRequest.getParameters().putString("accessibilityHeaderTitle", subMenuEntry.getActionRequest().getParameters().getString("accessibilityHeaderTitle"));
                } else {
                    // No matching sub-entry: the raw url is passed, the menu entry's label serves
                    // as both titles, and method is empty.
                    selfNavigationWebViewRequest.getParameters().putString("insideUrl", insideUrl);
                    selfNavigationWebViewRequest.getParameters().putString("headerTitle", menuEntry.getLabel());
                    selfNavigationWebViewRequest.getParameters().putString("method", "");
                    selfNavigationWebViewRequest.getParameters().putString("accessibilityHeaderTitle", menuEntry.getLabel());
                }
            } else {
                // Unknown idMenu: attaches the first main menu entry, which throws if the main
                // menu list is empty. method is not set in this branch.
                selfNavigationWebViewRequest.setMainMenuEntry(BaseTemplate.getApplicationContext().getMainMenuEntries().get(0));
                selfNavigationWebViewRequest.getParameters().putString("insideUrl", insideUrl);
                selfNavigationWebViewRequest.getParameters().putString("headerTitle", "");
                selfNavigationWebViewRequest.getParameters().putString("accessibilityHeaderTitle", "");
            }

            selfNavigationWebViewRequest.asScreen();

            // Dispatched through the application context's main menu action runner, unlike the
            // other helpers, which use the plugin context's navigateTo or runCommand.
            BaseTemplate.getApplicationContext().runMainMenuAction(selfNavigationWebViewRequest)
                    .subscribe(new DefaultObserver<>());
        } else {
            BasePlugin.getPluginContext().simulateClickOnMenuItem("cdnNewDashboard");
        }
    }

    /**
     * Permet de récupérer la sous-page passée en paramètre s'il y en a une.
     */
    private SubMenuEntry getSubMenuEntryWith(String insideUrl, MenuEntry menuEntry) {
        List<SubMenuEntry> subMenuEntries  = menuEntry.getSubMenuEntries();

        // Returns the first sub-entry whose action's insideUrl equals the given string exactly; a
        // null list, an empty list or no match gives null.
        if(subMenuEntries != null && !subMenuEntries.isEmpty()) {
            for(SubMenuEntry subMenuEntry : subMenuEntries){
                String parameterInsideUrl = subMenuEntry.getActionRequest().getParameters().getString("insideUrl");
                // Sub-entries without an insideUrl parameter are skipped rather than compared.
                if(parameterInsideUrl != null && parameterInsideUrl.equals(insideUrl)) {
                    return subMenuEntry;
                }
            }
        }
        return null;
    }

    /**
     * Sends only url to the consumed Teldatec PDF command, whereas OpenPdfCommand sends type, name
     * and inline content.
     */
    private void openPdfFromUri() {
        CommandRequest openPdfCommand = new CommandRequest( CompatibilityCDNPlugin.getConsumedCommand("TeldatecOpenPdfCommand"));
        openPdfCommand.getParameters().putString("url",url);

        BasePlugin.getPluginContext().runCommand(openPdfCommand)
                .subscribe(new DefaultObserver<ActionResult>());
    }


    /**
     * Opens url in the consumed WebViewController navigation with a header title of one space
     * rather than an empty one.
     */
    private void openWebViewWithUrl(String url) {
        NavigationRequest openWebViewIntentCommand = new NavigationRequest(CompatibilityCDNPlugin.getConsumedNavigation("WebViewController"));
        openWebViewIntentCommand.getParameters().putString("insideUrl", url);
        openWebViewIntentCommand.getParameters().putString("headerTitle", " ");

        BasePlugin.getPluginContext().navigateTo(openWebViewIntentCommand).subscribe(new DefaultObserver<>());
    }

    /**
     * Hands url to the consumed native open-URL command; only DefaultObserver watches the result.
     */
    private void openBrowserWithUrl(String url) {
        CommandRequest openBrowserIntentCommand = new CommandRequest(CompatibilityCDNPlugin.getConsumedCommand("NativeOpenUrlCommand"));
        openBrowserIntentCommand.getParameters().putString("url", url);

        BasePlugin.getPluginContext().runCommand(openBrowserIntentCommand).subscribe(new DefaultObserver<ActionResult>());
    }

    /**
     * Navigates to the consumed Teldatec features root with a page name that getPageName derives
     * from the page field.
     */
    private void launchTeldatecActionCommandWithPage() {
        NavigationRequest launchTeldatecActionCommand = new NavigationRequest(CompatibilityCDNPlugin.getConsumedNavigation("TeldatecFeaturesRootController"));
        launchTeldatecActionCommand.getParameters().putString("pageName", getPageName(page));

        BasePlugin.getPluginContext().navigateTo(launchTeldatecActionCommand).subscribe(new DefaultObserver<>());
    }

    /**
     * Maps page numbers to Teldatec page names; several numbers share a page, for example 2 to 4 give
     * simulateurs. Any value outside 1 to 8 gives home.
     */
    private String getPageName(int page) {
        switch (page) {
            case 1:
                return PAGE_NAME_AGENCES;
            case 2:
            case 3:
            case 4:
                return PAGE_NAME_SIMULATEURS;
            case 5:
            case 6:
                return PAGE_NAME_A_L_ETRANGER;
            case 7:
            case 8:
                return PAGE_NAME_NOTES_DE_FRAIS;
            default:
                return PAGE_NAME_HOME;
        }
    }
}
