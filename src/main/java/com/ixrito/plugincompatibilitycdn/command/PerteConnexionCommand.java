/*
 * Takes no parameters and has no effect: validation always passes and runAsPromise emits a single
 * success result.
 */
package com.ixrito.plugincompatibilitycdn.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;

import rx.Observable;

public class PerteConnexionCommand extends BaseCommand {
    @Override
    public Observable<ActionResult> runAsPromise() {
        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }

    @Override
    public boolean checkParameters() {
        // aucun parametre à check
        return true;
    }
}
