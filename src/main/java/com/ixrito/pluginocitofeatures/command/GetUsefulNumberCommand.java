/*
 * Command that accepts any parameters and emits a single SUCCEED result without doing any other
 * work.
 */
package com.ixrito.pluginocitofeatures.command;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;

import rx.Observable;

public class GetUsefulNumberCommand extends BaseCommand {

	@Override
	public Observable<ActionResult> runAsPromise() {
		return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
	}

	@Override
	public boolean checkParameters() {
		return true;
	}
}
