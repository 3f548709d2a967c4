package com.ixrito.plugincompatibilitycdn.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.utils.MiscUtil;

import k.d_2;

/**
 * Opens the "value" parameter as an external URL.
 */
public class OpenBrowserCommand extends BaseCommand {

    private String value;

    @Override
    public boolean checkParameters() {
        // A missing or empty value fails validation, so runAsPromise never receives an empty URL.
        value = parameters.getString("value", null);
        return !TextUtils.isEmpty(value);
    }

    @Override
    public d_2<ActionResult> runAsPromise() {
        MiscUtil.openExternalUrl(value);
        return d_2.t(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }

}
