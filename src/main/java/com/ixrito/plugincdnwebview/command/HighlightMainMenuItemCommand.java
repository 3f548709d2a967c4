/*
 * A command that highlights a main-menu entry. checkParameters reads the required item id, and run
 * passes it to the plugin context.
 */
package com.ixrito.plugincdnwebview.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

public class HighlightMainMenuItemCommand extends BaseCommand {

    private static final String IDENTIFIER = "itemId";

    private String mIdentifier;

    @Override
    public boolean checkParameters() {
        // Stored for run, which relies on this check having succeeded first.
        mIdentifier = parameters.getString(IDENTIFIER);
        // A null or empty id rejects the command.
        return TextUtils.isEmpty(mIdentifier) ? false : true;
    }

    @Override
    protected ActionResult run() throws CommandException {
        PluginContext pluginContext = BasePlugin.getPluginContext();
        pluginContext.highlightMainMenuItem(mIdentifier);
        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
    }
}
