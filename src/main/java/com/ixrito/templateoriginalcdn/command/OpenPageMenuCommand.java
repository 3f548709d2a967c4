/*
 * Opens a sub-page listing the sub-entries of the main menu entry named by the "itemId" parameter.
 * checkParameters stores the id. run searches the template's main menu entries for the first entry
 * with that identifier; if that entry has both a label and sub-entries, it navigates to
 * "SubPageController" with the title and the list. run returns success whether or not anything was
 * opened.
 */
package com.ixrito.templateoriginalcdn.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.models.SubMenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.templateoriginalcdn.OriginalCDNTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * OpenPageMenuCommand
 * Parameters : "itemId: String"
 */

public class OpenPageMenuCommand extends BaseCommand {
    private static final String IDENTIFIER = "itemId";

    private String mIdentifier;
    /**
     * Only "cdnContacts" gets a replacement title, "Aide et contacts". Every other identifier
     * keeps its menu label.
     */
    private String changeTitleException(String title, String identifier) {
        if (identifier.equals("cdnContacts")) {
            return "Aide et contacts";
        }
        else return title;

    }
    private static void showSubPageMenu(String title, List<SubMenuEntry> subEntries) {
        NavigationRequest subNavigationRequest = new NavigationRequest(OriginalCDNTemplate.
                getConsumedNavigation("SubPageController"));
        subNavigationRequest.getParameters().putString("TITLE_KEY", title);
        // putParcelableArrayList needs an ArrayList, so the list is cast. A List of any other
        // implementation would throw ClassCastException at this point.
        subNavigationRequest.getParameters().putParcelableArrayList("SUB_MENU_KEY",
                (ArrayList) subEntries);
        // Calling subscribe() with no arguments starts the navigation and ignores its result.
        BasePlugin.getPluginContext().navigateToWithStack(subNavigationRequest).subscribe();
    }

    @Override
    public boolean checkParameters() {
        // A missing or empty "itemId" fails validation.
        mIdentifier = parameters.getString(IDENTIFIER);
        return !TextUtils.isEmpty(mIdentifier);
    }

    @Override
    protected ActionResult run() throws CommandException {

        // Check that the application context exists and an identifier was given
        if (BasePlugin.getPluginContext().getApplication().getApplicationContext() != null && mIdentifier!= null) {
            // Get mainMenuEntry list from BaseTemplate
            List<MenuEntry> mainEntries = BaseTemplate.getApplicationContext().getMainMenuEntries();

            // Get the MenuEntry of our subMenu
            MenuEntry menuEntrySub = null;
            if (mainEntries != null) {
                for (MenuEntry entry : mainEntries) {
                    // The match is exact and case-sensitive. The loop breaks on the first match,
                    // so any later entries with the same identifier are ignored.
                    if (entry.getIdentifier() != null && entry.getIdentifier().equals(mIdentifier)) {
                        menuEntrySub = entry;
                        break;
                    }
                }
            }
            // open the subMenu
            if (menuEntrySub != null) {
                // An entry with a null label or null sub-entries opens nothing. An empty, non-null
                // list still opens a sub-page with no items.
                if (menuEntrySub.getSubMenuEntries() != null && menuEntrySub.getLabel() != null) {
                    showSubPageMenu(changeTitleException(menuEntrySub.getLabel(), mIdentifier), menuEntrySub.getSubMenuEntries());

                }
            }
        }
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }
}
