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

import app.sdk.model.c_2;

import java.util.List;

import k.d_2;
import k.h_2;
import k.k.a;
import k.k.b;

/**
 * Init enrolment request sending.
 */
public class OOBInitEnrolmentCommand extends BaseCommand {

    /**
     * Completion is forwarded straight to the subscriber, so a successful enrolment ends the
     * stream only after the concatenated SDK calls have both finished.
     */
    private a handleOnCompleted(final h_2<? super ActionResult> aSubscriber) {

        return new a() {
            @Override
            public void call() {
                aSubscriber.onCompleted();
            }
        };
    }

    /**
     * Any error from either SDK call turns into a single FAILED result followed by completion; the
     * throwable itself is not passed on.
     */
    private b<Throwable> handleOnError(final h_2<? super ActionResult> aSubscriber) {

        return new b<Throwable>() {
            @Override
            public void call(Throwable aThrowable) {
                // key step for end parsing
                OOBHelper.logSas("error", "end_InitEnrolmentCommand_Error");
                notifyFailure(aSubscriber);
            }
        };
    }

    /**
     * Called once per SDK result from the concatenated stream, so it can run twice per command,
     * once for each SDK call.
     */
    private b<d.c.a.a.e.b> handleOnNext(final h_2<? super ActionResult> aSubscriber) {

        return new b<d.c.a.a.e.b>() {
            @Override
            public void call(d.c.a.a.e.b aResult) {
                // key step for end parsing
                OOBHelper.logSas("info", "end_OnNext_InitEnrolmentCommand_Code:_" + aResult.a() + "_label_" + aResult.b());
                ActionResult data = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                // On Success put the SEA ID of the new signal in the data
                List<SdkDataResponse> sdkDataResponseList = aResult.c().getSdkDataResponseList();
                String seaId = null;
                if (sdkDataResponseList != null) {
                    // Only the first entry of the response list is read as the SEA ID; an empty
                    // list would throw here.
                    seaId = sdkDataResponseList.get(0).getValue();
                    data.getData().putString("idSSE", seaId);
                    aSubscriber.onNext(data);
                } else {
                    //On error
                    ActionResult errorResult = SdkHelper.handleException(aResult);
                    // On an SDK error no result is emitted to the subscriber, so the caller only
                    // sees the stream complete.
                    if (aResult != null && errorResult != null) {
                        OOBException oobException = new OOBException(errorResult);
                        boolean cleanDatas = shouldCleanDatas(oobException.getSdkReturnCode(), oobException);

                        //Handle OOB Error
                        OOBHelper.handleOOBError(oobException, cleanDatas).R(processErrorMessage());
                    }

                }
            }
        };

    }

    /**
     * Emits FAILED then completes, so subscribers always get a result value before the end of the
     * stream.
     */
    private void notifyFailure(final h_2<? super ActionResult> aSubscriber) {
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
    private b<ErrorMessage> processErrorMessage() {
        return new b<ErrorMessage>() {
            @Override
            public void call(ErrorMessage aErrorMessage) {
                OOBHelper.handleErrorOOBAction(aErrorMessage);
            }
        };
    }

    /**
     * Reads the SEA ID back from the result data under "idSSE", the key written by the success
     * branch; it is null for a FAILED result.
     */
    private d_2<ActionResult> runSaveSeaIdAndReturnResult(ActionResult aResult) {
        String seaId = aResult.getData().getString("idSSE");
        // key step for end parsing
        OOBHelper.logSas("info", "end_SaveSeaID_InitEnrolmentCommand_SEAID:_" + seaId);
        return runSaveSeaIdInPreferences(seaId);
    }

    private d_2<ActionResult> runSaveSeaIdInPreferences(String aSeaId) {
        // Set a preferences in order to save sea id
        CommandRequest preferenceCommandRequest = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesSetCommand"));
        // Building bundle
        Bundle entries = new Bundle();
        entries.putString("oobSeaId", aSeaId);
        preferenceCommandRequest.getParameters().putBundle("entries", entries);
        return BasePlugin.getPluginContext().runCommand(preferenceCommandRequest);
    }

    /**
     * Returns false for an empty code. Because && binds tighter than ||, the label list only
     * qualifies the profiles error; integrity check and revoked status clean data whatever the
     * label.
     */
    private boolean shouldCleanDatas(String sdkReturnCode, OOBException aOOBException) {
        // integrity check error, revoked status and some profile errors should clean datas
        return !(TextUtils.isEmpty(sdkReturnCode) || (!(c_2.ERROR_INTEGRITY_CHECK.getErrorCode().equals(sdkReturnCode)
                || c_2.ERROR_REVOKED_STATUS.getErrorCode().equals(sdkReturnCode)
                || (c_2.ERROR_ERROR_PROFILES.getErrorCode().equals(sdkReturnCode))
                && (aOOBException.getSdkReturnLabel().equals("UNKNOWN")
                || aOOBException.getSdkReturnLabel().equals("NOT_AVAILABLE")
                || aOOBException.getSdkReturnLabel().equals("NO_PROFILES")
                || aOOBException.getSdkReturnLabel().equals("CANCEL_ACTIVATION")
                || aOOBException.getSdkReturnLabel().equals("PROFILE_ACTIVATED")))));
    }

    @Override
    public d_2<ActionResult> runAsPromise() {
        // key step for begin parsing
        OOBHelper.logSas("info", "start_InitEnrolmentCommand");
        d_2<ActionResult> result = d_2.f(new d_2.a<ActionResult>() {
            @Override
            public void call(final h_2<? super ActionResult> aSubscriber) {
                // The two SDK observables are concatenated, so the SEA ID request starts only
                // after the first one completes.
                d_2<d.c.a.a.e.b> wtaObservable = d.c.a.a.b.a().b().o(d.c.a.a.g.b.f());
                d_2<d.c.a.a.e.b> wtaObservable2 = d.c.a.a.b.a().b().s(d.c.a.a.d.b.SEA_ID);
                d_2<d.c.a.a.e.b> wtaObservables = d_2.c(wtaObservable, wtaObservable2);

                wtaObservables.T(handleOnNext(aSubscriber),
                        handleOnError(aSubscriber),
                        handleOnCompleted(aSubscriber));
            }
        });
        // Side effect on every emitted result, FAILED ones included; the save is fired with N()
        // and its outcome is not waited for or returned.
        result = result.j(new b<ActionResult>() {
            @Override
            public void call(ActionResult aResult) {
                runSaveSeaIdAndReturnResult(aResult).N();
            }
        });
        return result;
    }

    @Override
    public boolean checkParameters() {
        return true;
    }
}
