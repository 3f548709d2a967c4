/*
 * Starts OOB enrolment with the SDK and turns its replies into ActionResult values for the command
 * framework. runAsPromise chains two SDK calls, initial activation and then a SEA ID lookup. Each
 * reply goes through handleOnNext, which either emits SUCCEED with the SEA ID under "idSSE" or
 * passes an SDK error to OOB error handling. A stream error becomes one FAILED result followed by
 * completion. Every emitted result that carries a SEA ID is also saved to the current profile
 * preferences under "oobSeaId".
 */
package com.ixrito.pluginoob.command.sgproent;

import android.os.Bundle;
import android.text.TextUtils;

import com.alremex.bfi.wta.protocol.common.SdkDataResponse;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.models.OOBException;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.helpers.SdkHelper;
import com.ixrito.pluginoob.models.ErrorMessage;

import app.net.mapper.SdkUtils;
import app.sdk.model.ProfileField;
import app.sdk.model.SdkErrorCode;
import oob.sdk.client.api.SdkInstance;
import result.WtaResult;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Init enrolment request sending.
 */
public class OOBInitEnrolmentCommand extends BaseCommand {

    /**
     * Ends the caller's stream once both SDK calls have completed without error.
     */
    private Action0 handleOnCompleted(final Subscriber<? super ActionResult> aSubscriber) {

        return new Action0() {
            @Override
            public void call() {
                aSubscriber.onCompleted();
            }
        };
    }

    private Action1<Throwable> handleOnError(final Subscriber<? super ActionResult> aSubscriber) {

        return new Action1<Throwable>() {
            @Override
            public void call(Throwable aThrowable) {
                // key step for end parsing
                OOBHelper.logSas("error", "end_InitEnrolmentCommand_Error");
                // Turns an error from either SDK call into a regular FAILED value, so the caller
                // sees onNext then onCompleted instead of onError.
                notifyFailure(aSubscriber);
            }
        };
    }

    private Action1<WtaResult> handleOnNext(final Subscriber<? super ActionResult> aSubscriber) {

        return new Action1<WtaResult>() {
            @Override
            public void call(WtaResult aResult) {
                // key step for end parsing
                OOBHelper.logSas("info", "end_OnNext_InitEnrolmentCommand_Code:_" + aResult.getReturnCode() + "_label_" + aResult.getReturnLabel());
                ActionResult data = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                // On Success put the SEA ID of the new signal in the data
                List<SdkDataResponse> sdkDataResponseList = aResult.getResponse().getSdkDataResponseList();
                String seaId = null;
                if (sdkDataResponseList != null) {
                    seaId = sdkDataResponseList.get(0).getValue();
                    data.getData().putString("idSSE", seaId);
                    aSubscriber.onNext(data);
                } else {
                    //On error
                    ActionResult errorResult = SdkHelper.handleException(aResult);
                    if (aResult != null && errorResult != null) {
                        OOBException oobException = new OOBException(errorResult);
                        // cleanDatas is derived from the SDK return code and label; see
                        // shouldCleanDatas for the cases.
                        boolean cleanDatas = shouldCleanDatas(oobException.getSdkReturnCode(), oobException);

                        //Handle OOB Error
                        OOBHelper.handleOOBError(oobException, cleanDatas).subscribe(processErrorMessage());
                    }

                }
            }
        };

    }

    /**
     * Emits a single FAILED result and then completes. Only handleOnError calls it.
     */
    private void notifyFailure(final Subscriber<? super ActionResult> aSubscriber) {
        // Update data
        ActionResult data = new ActionResult(ActionResult.ActionResultState.FAILED);
        aSubscriber.onNext(data);
        aSubscriber.onCompleted();
    }

    /**
     * Process error message in order to update UI
     *
     * @return root action for update application
     */
    private Action1<ErrorMessage> processErrorMessage() {
        return new Action1<ErrorMessage>() {
            @Override
            public void call(ErrorMessage aErrorMessage) {
                OOBHelper.handleErrorOOBAction(aErrorMessage);
            }
        };
    }

    /**
     * Reads the SEA ID that handleOnNext stored under "idSSE" and returns the preferences-save
     * observable. Nothing runs until that observable is subscribed.
     */
    private Observable<ActionResult> runSaveSeaIdAndReturnResult(ActionResult aResult) {
        String seaId = aResult.getData().getString("idSSE");
        // key step for end parsing
        OOBHelper.logSas("info", "end_SaveSeaID_InitEnrolmentCommand_SEAID:_" + seaId);
        return runSaveSeaIdInPreferences(seaId);
    }

    /**
     * Writes the SEA ID under "oobSeaId", the key OOBIsEnroledCommand reads back when deciding
     * whether the profile is enroled.
     */
    private Observable<ActionResult> runSaveSeaIdInPreferences(String aSeaId) {
        // Set a preferences in order to save sea id
        CommandRequest preferenceCommandRequest = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
        // Building bundle
        Bundle entries = new Bundle();
        entries.putString("oobSeaId", aSeaId);
        preferenceCommandRequest.getParameters().putBundle("entries", entries);
        return BasePlugin.getPluginContext().runCommand(preferenceCommandRequest);
    }

    /**
     * Returns true only for a non-empty return code that is either the integrity-check code, the
     * revoked-status code, or the profile-error code with one of the five listed labels. Because
     * && binds tighter than ||, the label test applies to the profile-error code alone. For
     * example, the profile-error code with label NO_PROFILES gives true, the same code with any
     * other label gives false, and an empty code gives false before any label is read.
     */
    private boolean shouldCleanDatas(String sdkReturnCode, OOBException aOOBException) {
        // integrity check error, revoked status and some profile errors should clean datas
        return !(TextUtils.isEmpty(sdkReturnCode) || (!(SdkErrorCode.ERROR_INTEGRITY_CHECK.getErrorCode().equals(sdkReturnCode)
                || SdkErrorCode.ERROR_REVOKED_STATUS.getErrorCode().equals(sdkReturnCode)
                || (SdkErrorCode.ERROR_ERROR_PROFILES.getErrorCode().equals(sdkReturnCode))
                && (aOOBException.getSdkReturnLabel().equals("UNKNOWN")
                || aOOBException.getSdkReturnLabel().equals("NOT_AVAILABLE")
                || aOOBException.getSdkReturnLabel().equals("NO_PROFILES")
                || aOOBException.getSdkReturnLabel().equals("CANCEL_ACTIVATION")
                || aOOBException.getSdkReturnLabel().equals("PROFILE_ACTIVATED")))));
    }

    @Override
    public Observable<ActionResult> runAsPromise() {
        // key step for begin parsing
        OOBHelper.logSas("info", "start_InitEnrolmentCommand");
        Observable<ActionResult> result = Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(final Subscriber<? super ActionResult> aSubscriber) {
                // Both SDK observables are built inside the subscribe callback, so they are
                // created again for each subscription of the returned observable.
                Observable<WtaResult> wtaObservable = SdkInstance.getInstance().getClient().enrolInitActivation(SdkUtils.toMap());
                Observable<WtaResult> wtaObservable2 = SdkInstance.getInstance().getClient().configRetrieveSseInfo(ProfileField.SEA_ID);
                // concat subscribes to the SEA ID lookup only after the activation observable
                // completes, and an error in the first one skips the second. Both feed the same
                // three handlers, so the caller may receive up to two results.
                Observable<WtaResult> wtaObservables = Observable.concat(wtaObservable, wtaObservable2);

                wtaObservables.subscribe(handleOnNext(aSubscriber),
                        handleOnError(aSubscriber),
                        handleOnCompleted(aSubscriber));
            }
        });
        // Side effect on every emitted result carrying a SEA ID; the save is fired with subscribe()
        // and its outcome is not waited for or returned.
        result = result.doOnNext(new Action1<ActionResult>() {
            @Override
            public void call(ActionResult aResult) {
                // Only results with a non-null "idSSE" are saved. notifyFailure puts no such key,
                // so FAILED results are never saved.
                if (aResult.getData().getString("idSSE") != null) {
                    runSaveSeaIdAndReturnResult(aResult).subscribe();
                }
            }
        });
        return result;
    }

    @Override
    public boolean checkParameters() {
        // No parameters are read, so this check accepts any input.
        return true;
    }
}
