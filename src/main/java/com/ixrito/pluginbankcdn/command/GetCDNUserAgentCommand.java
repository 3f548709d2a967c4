/*
 * Command that returns BankCdnPlugin's user-agent string under data key "ua" with a SUCCEED state.
 * It needs no parameters. A missing environment configuration escapes run as an
 * IllegalArgumentException, not a CommandException.
 */
package com.ixrito.pluginbankcdn.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandException;
import com.ixrito.pluginbankcdn.BankCdnPlugin;

public class GetCDNUserAgentCommand extends BaseCommand {

    @Override
    protected ActionResult run() throws CommandException {
        String ua = BankCdnPlugin.buildCDNUserAgent();
        ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        result.getData().putString("ua", ua);
        return result;
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
