/*
 * Validates that the "value" parameter is non-empty, then hands it to MiscUtil.openExternalUrl and
 * reports success at once. checkParameters must run first, because runAsPromise reads the value it
 * stores.
 */
package com.ixrito.plugincompatibilitycdn.command;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.utils.MiscUtil;

import rx.Observable;

public class OpenBrowserCommand extends BaseCommand {

    private String value;

    @Override
    public boolean checkParameters() {
        value = parameters.getString("value", null);
        return !TextUtils.isEmpty(value);
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        MiscUtil.openExternalUrl(value);
        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }

}
