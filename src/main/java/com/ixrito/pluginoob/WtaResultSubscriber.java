/*
 * Bridges a WtaResult stream from the SDK client into a downstream ActionResult subscriber. onNext
 * first asks SdkHelper.handleException for an error result. When that is null, handleSdkResult
 * builds the normal result. Otherwise the error is logged, run through handleError as an
 * OOBException, and still delivered through onNext. onError runs the same handleError before
 * forwarding the throwable. The downstream subscriber is completed from onNext, so onCompleted
 * here only unsubscribes it.
 */
package com.ixrito.pluginoob;

import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.OOBException;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.helpers.SdkHelper;
import com.ixrito.pluginoob.models.ErrorMessage;

import app.sdk.model.SdkErrorCode;
import result.WtaResult;

import rx.Subscriber;
import rx.functions.Action1;

public class WtaResultSubscriber extends Subscriber<WtaResult> {

    /**
     * Receives every converted result; onNext and onError dereference it without a null check, so
     * it must be non-null for those paths.
     */
    private Subscriber<? super ActionResult> actionResultSubscriber;

    public WtaResultSubscriber(Subscriber<? super ActionResult> actionResultSubscriber) {
        this.actionResultSubscriber = actionResultSubscriber;
    }

    private Action1<ErrorMessage> processRevokedMessage() {
        return new Action1<ErrorMessage>() {
            @Override
            public void call(ErrorMessage errorMessage) {
                //Nothing to do
            }
        };
    }

    /**
     * Runs for each ErrorMessage emitted by handleOOBError, handing it to handleErrorOOBAction.
     */
    private Action1<ErrorMessage> processErrorMessage() {
        return new Action1<ErrorMessage>() {
            @Override
            public void call(ErrorMessage errorMessage) {
                OOBHelper.handleErrorOOBAction(errorMessage);
            }
        };
    }

    /**
     * cleaning the local datas after the exception ERROR_INTEGRITY_CHECK or ERROR_REVOKED_STATUS
     * or {ERROR_ERROR_PROFILES with SdkReturnLabel has  (UNKNOWN or NOT_AVAILABLE or NO_PROFILES
     * or CANCEL_ACTIVATION or PROFILE_ACTIVATED)}
     *
     * @param errorCode the SDK return code
     * @param oobException the exception holding the SDK return label
     * @return true if the local datas should be cleaned
     */
    private boolean shouldCleanDatas(String errorCode, OOBException oobException) {
        // Stays false for a null or empty code. Integrity-check and revoked codes return true
        // whatever the label. For ERROR_ERROR_PROFILES, the label decides: "NO_PROFILES" gives
        // true, any label outside the five listed gives false. The label is only read in that
        // case, so a null label only throws there.
        boolean shouldCleanDatas = false;
        if (!TextUtils.isEmpty(errorCode)) {
            shouldCleanDatas = errorCode.equals(SdkErrorCode.ERROR_INTEGRITY_CHECK.getErrorCode()) || errorCode.equals(SdkErrorCode.ERROR_REVOKED_STATUS.getErrorCode()) ||
                    ((errorCode.equals(SdkErrorCode.ERROR_ERROR_PROFILES.getErrorCode())) && (
                            (oobException.getSdkReturnLabel().equals("UNKNOWN")) ||
                                    (oobException.getSdkReturnLabel().equals("NOT_AVAILABLE")) ||
                                    (oobException.getSdkReturnLabel().equals("NO_PROFILES")) ||
                            (oobException.getSdkReturnLabel().equals("CANCEL_ACTIVATION")) ||
                                    (oobException.getSdkReturnLabel().equals("PROFILE_ACTIVATED"))));
        }
        return shouldCleanDatas;
    }

    @Override
    public void onCompleted() {
        // The downstream may be null or already unsubscribed, because onNext has normally
        // completed it before this runs.
        if (actionResultSubscriber != null && !actionResultSubscriber.isUnsubscribed()) {
            actionResultSubscriber.unsubscribe();
        }

    }

    @Override
    public void onError(Throwable e) {
        // Error handling is started before the downstream sees the error.
        handleError(e);
        actionResultSubscriber.onError(e);
    }

    private void handleError(Throwable e) {
        // Throwables that are not OOBException skip the cleanup decision and are only logged.
        if (e instanceof OOBException) {
            OOBException oobException = ((OOBException) e);
            boolean shouldCleanDatas = shouldCleanDatas(((OOBException) e).getSdkReturnCode(), oobException);
            // The cleanup flag is passed to handleOOBError; subscribing here starts that
            // observable and routes each emitted ErrorMessage to processErrorMessage.
            OOBHelper.handleOOBError(oobException, shouldCleanDatas).subscribe(processErrorMessage());
        }
        CdnLog.d("SdkResultSubscriber", e.getMessage(), e);
    }

    @Override
    public void onNext(WtaResult response) {
        // A null result means the response carries no error, so the normal result builder is used.
        ActionResult sdkActionResult = SdkHelper.handleException(response);
        CdnLog.i("on_next_response_method_" + response.getMethod().getValue() + " _returnCode_" + response.getReturnCode());
        if (sdkActionResult == null) {
            sdkActionResult = SdkHelper.handleSdkResult(response);
            OOBHelper.logSas("info", "OnNextResponse_"+"method_"+response.getMethod().getValue()+"_returnCode_"+response.getReturnCode()+"_label_"+response.getReturnLabel());
            // Emits and then completes the downstream in one step, so every response yields
            // exactly one result.
            actionResultSubscriber.onNext(sdkActionResult);
            actionResultSubscriber.onCompleted();
        }else {
            OOBHelper.logSas("error", "OnNextResponse_"+"method_"+response.getMethod().getValue()+"_returnCode_"+response.getReturnCode()+"_label_"+response.getReturnLabel());
            // Wrapping the error result in an OOBException lets the same cleanup rules apply. The
            // downstream still receives it through onNext, not onError, so callers must check the
            // result's state.
            handleError(new OOBException(sdkActionResult));
            actionResultSubscriber.onNext(sdkActionResult);
            actionResultSubscriber.onCompleted();
        }

    }
}
