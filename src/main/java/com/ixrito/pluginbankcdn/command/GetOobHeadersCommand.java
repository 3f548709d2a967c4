package com.ixrito.pluginbankcdn.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.pluginbankcdn.BankCdnPlugin;

import java.util.HashMap;

public class GetOobHeadersCommand extends BaseCommand {

    @Override
    protected ActionResult run() {
        ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);

        HashMap<String, String> headers = new HashMap<>();
        // Throws when the environment setting is empty, so no partial header map is returned.
        headers.put("User-Agent", BankCdnPlugin.buildCDNUserAgent());
        headers.put("Accept", "*/*");
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        result.getData().putSerializable("headers", headers);
        return result;
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
