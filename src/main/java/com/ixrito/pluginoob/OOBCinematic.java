/*
 * Runs an out-of-band transaction flow as a chain of plugin commands and reports progress to a
 * listener. Callers set the context, listener and transaction info, then call execute. execute
 * reads the profile's SSE id and terminal name, sends both in an update command, fetches the
 * transaction context by transaction id, and finally asks for terminal information. Each step
 * writes what it gets into the shared OOBTransactionInfo and into mIdSSE and mTerminalName, which
 * later steps read. acceptCommand and refuseCommand send the context id stored by the context
 * step, so that step must have succeeded first.
 */
package com.ixrito.pluginoob;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.enums.OOBDetailEnterType;
import com.ixrito.pluginoob.enums.TransactionType;
import com.ixrito.pluginoob.helpers.AssertionHelper;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.interfaces.OOBCinematicListener;
import com.ixrito.pluginoob.models.OOBTransactionInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.functions.Func1;

public class OOBCinematic {
    private static final String TAG = "OOBCinematic";

    protected Context mContext;
    /**
     * Set by the oobSeaId preference read; if that read does not succeed it keeps its earlier
     * value, null at first.
     */
    protected String mIdSSE;
    private OOBCinematicListener mOOBCinematicListener;
    protected OOBTransactionInfo mOOBTransactionInfo;
    /**
     * Set by the oobTerminalName read under the same rule as mIdSSE.
     */
    protected String mTerminalName;

    /**
     * OOBA gets the OOBA refusal key; every other type, including a null type, gets the OOBV key.
     */
    public
    String getRefusedMsg() {
        String translation;
        if (this.mOOBTransactionInfo.getTransactionType() == TransactionType.OOBA) {
            translation = OOBPlugin.getTranslation("PopupMessageRefuseOOBA");
        } else {
            translation = OOBPlugin.getTranslation("PopupMessageRefuseOOBV");
        }
        return translation;
    }

    /**
     * Same choice as getRefusedMsg, but between the two expiry texts.
     */
    public
    String getTimeoutMsg() {
        String translation;
        if (this.mOOBTransactionInfo.getTransactionType() == TransactionType.OOBA) {
            translation = OOBPlugin.getTranslation("OOBAuthenticationTimeExpired");
        } else {
            translation = OOBPlugin.getTranslation("OOBValidationTimeExpired");
        }
        return translation;
    }

    /**
     * cancelAll removes every notification this app has posted, not only those from this flow.
     */
    public void cancelNotification(Context context) {
        NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        notificationManager.cancelAll();
    }



    /**
     * Returns true only if every string is non-empty, checking the last element and then recursing
     * on a shorter sublist. A null list gives false and an empty list gives true. For example,
     * with ["a", "", "b"], "b" passes, then the sublist ["a", ""] ends in "" and the result is
     * false.
     */
    public boolean checkDatasIntegrity(List<String> data) {
        if (null == data) {
            return false;
        } else if (data.isEmpty()) {
            return true;
        } else if (emptyStr(data.get(data.size() - 1))) {
            return false;
        }
        return checkDatasIntegrity(data.subList(0, data.size() - 1));
    }


    private boolean emptyStr(final String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * The returned map is stored only on success and only when it is non-empty, so an empty or
     * failed reply leaves the earlier value in place. The result is passed on unchanged either
     * way.
     */
    private Observable<ActionResult> retrieveSSETerminalInfoCommand() {
        final com.ixrito.composer.coreapi.command.CommandRequest commandRefuse = new com.ixrito.composer.coreapi.command.CommandRequest(OOBPlugin.getExposedCommand("OOBRetrieveSSETerminalInformationCommand"));
        return BasePlugin.getPluginContext().runCommand(commandRefuse)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            final HashMap seaTerminalInformation = (HashMap) actionResult.getData().getSerializable("terminalInformation");
                            if (null != seaTerminalInformation && !seaTerminalInformation.isEmpty()) {
                                mOOBTransactionInfo.setSeaTerminalInformation(seaTerminalInformation);
                            }
                        }
                        return Observable.just(actionResult);
                    }
                });
    }

    /**
     * Checks through AssertionHelper that a transaction id and a listener are present. concat
     * starts the terminal-information command only after the whole profile, update and context
     * chain completes, so the subscriber receives that chain's results first.
     */
    public void execute(Observer<ActionResult> subscriber) {
        AssertionHelper.assertTrue(mContext, !TextUtils.isEmpty(mOOBTransactionInfo.getTransactionId()));
        AssertionHelper.assertTrue(mContext, mOOBCinematicListener != null);
        CdnLog.d(TAG, "ENTER TYPE: " + mOOBTransactionInfo.getOOBDetailEnterType().name() + ", transaction id: " + mOOBTransactionInfo.getTransactionId());

        Observable.concat(
                getCurrentProfileIdSSE(),
                retrieveSSETerminalInfoCommand()).subscribe(subscriber);
    }

    /**
     * Refuse OOB Transaction.
     */
    public Observable<ActionResult> refuseCommand() {
        // Loading is switched on as soon as this method is called, before anyone subscribes, and
        // is switched off when the command returns a result.
        this.mOOBCinematicListener.onLoading(true);
        final com.ixrito.composer.coreapi.command.CommandRequest commandRefuse = new com.ixrito.composer.coreapi.command.CommandRequest(OOBPlugin.getExposedCommand("OOBRefuseCommand"));
        final Bundle parameters = new Bundle();
        parameters.putSerializable("contextId", this.mOOBTransactionInfo.getContextId());
        commandRefuse.setParameters(parameters);
        return BasePlugin.getPluginContext().runCommand(commandRefuse)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        // Loading is cleared for any result, but the refused message is shown only
                        // on success.
                        mOOBCinematicListener.onLoading(false);
                        mOOBCinematicListener.resetLoadingMessage();
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            mOOBCinematicListener.displayMessageOOBRefused();
                        }
                        return Observable.just(actionResult);
                    }
                });
    }

    /**
     * First step of execute's chain. It moves on to the terminal-name read whether or not this
     * read succeeds, so a failed read leaves mIdSSE unchanged instead of stopping the flow.
     */
    private Observable<ActionResult> getCurrentProfileIdSSE() {
        final CommandRequest getProfilePreference = new com.ixrito.composer.coreapi.command.CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        final Bundle parameters = new Bundle();
        parameters.putString("key", "oobSeaId");
        getProfilePreference.setParameters(parameters);
        return BasePlugin.getPluginContext().runCommand(getProfilePreference)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            mIdSSE = actionResult.getData().getString("oobSeaId");
                            mOOBTransactionInfo.setIdSSE(mIdSSE);
                        }
                        return getCurrentProfileTerminalName();
                    }
                });
    }

    /**
     * Second step: reads oobTerminalName in the same way, then always continues with the update
     * command.
     */
    private Observable<ActionResult> getCurrentProfileTerminalName() {
        final CommandRequest getProfilePreference = new com.ixrito.composer.coreapi.command.CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        final Bundle parameters = new Bundle();
        parameters.putString("key", "oobTerminalName");
        getProfilePreference.setParameters(parameters);
        return BasePlugin.getPluginContext().runCommand(getProfilePreference)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            mTerminalName = actionResult.getData().getString("oobTerminalName");
                            mOOBTransactionInfo.setTerminalName(mTerminalName);
                        }
                        return callUpdateSSEInfosCommand();
                    }
                });
    }


    /**
     * Accept OOB Transaction.
     */
    public Observable<ActionResult> acceptCommand() {
        // Mirrors refuseCommand, with the accept command and the accepted message.
        this.mOOBCinematicListener.onLoading(true);
        final CommandRequest commandAccept = new com.ixrito.composer.coreapi.command.CommandRequest(OOBPlugin.getExposedCommand("OOBAcceptCommand"));
        final Bundle parameters = new Bundle();
        parameters.putSerializable("contextId", this.mOOBTransactionInfo.getContextId());
        commandAccept.setParameters(parameters);
        return BasePlugin.getPluginContext().runCommand(commandAccept)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        mOOBCinematicListener.onLoading(false);
                        mOOBCinematicListener.resetLoadingMessage();
                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                            mOOBCinematicListener.displayMessageOOBAccepted();
                        }
                        return Observable.just(actionResult);
                    }
                });
    }

    /**
     * Sends mIdSSE and mTerminalName as they stand after the two reads, possibly null. It then
     * ignores this command's result and always moves on to the context fetch.
     */
    private Observable<ActionResult> callUpdateSSEInfosCommand() {
        final CommandRequest commandUpdateSSEInfos = new com.ixrito.composer.coreapi.command.CommandRequest(OOBPlugin.getExposedCommand("OOBUpdateSSEInfosCommand"));
        final Bundle parameters = new Bundle();
        parameters.putString("terminalName", mTerminalName);
        parameters.putString("idSSE", mIdSSE);
        commandUpdateSSEInfos.setParameters(parameters);
        return BasePlugin.getPluginContext().runCommand(commandUpdateSSEInfos)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        return getContextCommand(mOOBTransactionInfo.getTransactionId());
                    }
                });
    }

    /**
     * A reply counts as needing authentication only when sdkReturnCode equals WARN_AUTH_REQUIRED
     * and sdkReturnLabel is non-empty. The label then becomes the transaction id of a new
     * OOBTransactionInfo with enter type DETAIL_OOBV, which is handed to the listener. For
     * example, code "89" with label "t1" yields a new info with id "t1". Code "89" with an empty
     * label, or any other code, returns false and notifies nobody.
     */
    private boolean detectIfAnyAuthentRequiredError(final ActionResult actionResult) {
        String code = actionResult.getData().getString("sdkReturnCode", null);
        String label = actionResult.getData().getString("sdkReturnLabel", null);

        String authentToken;

        if (emptyStr(code)) {
            return false;
        } else if (OOBConstants.WARN_AUTH_REQUIRED.equals(code) && !emptyStr((authentToken = label))) {
            final OOBTransactionInfo transactionInfo = new OOBTransactionInfo();
            transactionInfo.setTransactionId(authentToken);
            transactionInfo.setOOBDetailEnterType(OOBDetailEnterType.DETAIL_OOBV);
            mOOBCinematicListener.onOOBDAuthentRequired(transactionInfo);
            return true;
        }
        return false;
    }

    /**
     * Fetches the context for the given transaction id, updates state through
     * handleGetContextResult, and emits the reply unchanged.
     */
    private Observable<ActionResult> getContextCommand(final String transactionId) {
        final CommandRequest commandGetContext = new com.ixrito.composer.coreapi.command.CommandRequest(OOBPlugin.getExposedCommand("OOBGetContextCommand"));
        final Bundle parameters = new Bundle();
        parameters.putString("transactionId", transactionId);
        commandGetContext.setParameters(parameters);
        return BasePlugin.getPluginContext().runCommand(commandGetContext)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        handleGetContextResult(actionResult);
                        return Observable.just(actionResult);
                    }
                });
    }

    /**
     * A FAILED reply goes only to the authentication check. Any other state is parsed, and the
     * listener hears onReceivedSdkContext only when all five fields are present and non-empty.
     */
    private void handleGetContextResult(final ActionResult actionResult) {
        if (actionResult.getState() == ActionResult.ActionResultState.FAILED) {
            detectIfAnyAuthentRequiredError(actionResult);
        } else if (this.mOOBCinematicListener != null && processGetContextResult(actionResult)) {
            this.mOOBCinematicListener.onReceivedSdkContext();
        }
    }

    private boolean processGetContextResult(final ActionResult actionResult) {
        // Missing keys default to the empty string, so checkDatasIntegrity rejects them.
        final String contextId = actionResult.getData().getString("contextId", "");
        final String htmlContextData = actionResult.getData().getString("contextHtml", "");
        final String transactionType = actionResult.getData().getString("transactionType", "");
        final String templateId = actionResult.getData().getString(OOBConstants.OOB_SEA_TEMPLATE_ID, "");
        final String title = actionResult.getData().getString("transactionTitle", "");
        // Nothing is stored unless all five values pass, so a partial reply leaves the transaction
        // info as it was.
        if (checkDatasIntegrity(Arrays.asList(contextId, htmlContextData, transactionType, templateId, title))) {
            mOOBTransactionInfo.setContextId(contextId);
            mOOBTransactionInfo.setTransactionTitle(title);
            // valueOf needs the exact name of a TransactionType constant and throws
            // IllegalArgumentException for any other string. Because the context id and title are
            // already stored by then, a throw here leaves those two updated.
            mOOBTransactionInfo.setTransactionType(TransactionType.valueOf(transactionType));
            mOOBTransactionInfo.setSeaTemplateId(templateId);
            final String htmlData = OOBHelper.decodeHtmlText(htmlContextData);
            mOOBTransactionInfo.setHtmlContext(htmlData);
            return true;
        }else return false;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(final Context context) {
        this.mContext = context;
    }

    public void setOOBCinematicListener(final OOBCinematicListener OOBCinematicListener) {
        this.mOOBCinematicListener = OOBCinematicListener;
    }

    public OOBTransactionInfo getOobTransactionInfo() {
        return mOOBTransactionInfo;
    }

    /**
     * The given instance is kept by reference, and every step of the flow writes into that same
     * object.
     */
    public void setOobTransactionInfo(final OOBTransactionInfo oobTransactionInfo) {
        this.mOOBTransactionInfo = oobTransactionInfo;
    }

}
