/*
 * Turns an SDK activation-status response into a one-shot observable of ActionResult. The state
 * factory asks SdkHelper.handleException for a result. processSdkResult falls back to
 * SdkHelper.handleSdkResult when that result is null, trims its data, then emits one inner
 * observable and completes.
 */
package com.ixrito.pluginoob.helpers;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;

import rx.Observable;
import rx.Observer;
import rx.functions.Action3;
import rx.functions.Func0;
import rx.observables.AsyncOnSubscribe;
import result.WtaResult;

public class OOBGetStatusActivationHelper {

	private static final String PROGRESS_IN_PERCENT = "progressInPercent";

	private static final String SDK_RETURN_LABEL = "sdkReturnLabel";

	public static AsyncOnSubscribe<ActionResult, ActionResult> asyncOnSubscribe(
			final WtaResult wtaResponse) {
		// The state is computed once per subscription; the Long argument of the action below is
		// ignored.
		return AsyncOnSubscribe.createSingleState(new Func0<ActionResult>() {
			@Override
			public ActionResult call() {
				return SdkHelper.handleException(wtaResponse);
			}

		}, new Action3<ActionResult, Long, Observer<Observable<? extends ActionResult>>>() {
			@Override
			public void call(ActionResult actionResult, Long state,
					final Observer<Observable<? extends ActionResult>> observer) {
				processSdkResult(wtaResponse, actionResult, observer);

			}
		});
	}

	public static void processSdkResult(final WtaResult wtaResponse,
			ActionResult actionResult,
			final Observer<Observable<? extends ActionResult>> observer) {

		if (actionResult == null) {
			actionResult = SdkHelper.handleSdkResult(wtaResponse);

			String progressInPercent = actionResult.getData().getString(
					PROGRESS_IN_PERCENT);
			String sdkReturnLabel = actionResult.getData().getString(
					SDK_RETURN_LABEL);
			// Only when both values are non-empty is the data reduced to these two keys: a
			// progress of 40 with a label keeps just those two, while a missing label leaves all
			// data as it was.
			if (!TextUtils.isEmpty(progressInPercent)
					&& !TextUtils.isEmpty(sdkReturnLabel)) {
				actionResult.getData().clear();
				actionResult.getData().putString(PROGRESS_IN_PERCENT,
						progressInPercent);
				actionResult.getData()
						.putString(SDK_RETURN_LABEL, sdkReturnLabel);
			}
		}
		sendResult(observer, actionResult);
	}

	private static void sendResult(
			final Observer<Observable<? extends ActionResult>> observer,
			ActionResult result) {
		// With a null observer nothing is emitted and the stream never completes.
		if (observer != null) {
			observer.onNext(Observable.just(result));
			observer.onCompleted();
		}
	}

}
