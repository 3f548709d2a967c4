package com.ixrito.plugincompatibilitycdn.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;

import k.d_2;

/**
 * Always succeeds without doing anything; it only acknowledges the command.
 */
public class PerteConnexionCommand extends BaseCommand {
    @Override
    public d_2<ActionResult> runAsPromise() {
        return d_2.t(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }

    @Override
    public boolean checkParameters() {
        // aucun parametre à check
        return true;
    }
}
