/*
 * Chains plugin commands that push an SSE identifier (seaId) to the OOB layer and then fetch,
 * convert and filter transactions. The seaId is either given by the caller or read under
 * "oobSeaId" from the current profile's preferences, then mapped through a Pair. The update
 * command runs only for a non-empty id; otherwise a FAILED ActionResult is emitted without calling
 * the plugin. The fetch-all variants request OOBGetTransactionsCommand only after a SUCCEED update
 * and emit an OOBException error otherwise. No schedulers are set here, so threading is left to
 * subscribers.
 */
package com.ixrito.pluginoob.helpers;

import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.FAILED;
import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.SUCCEED;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.OOBException;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.enums.TransactionType;
import com.ixrito.pluginoob.models.OOBTransactionInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public final class OOBTransactionsHelper {

    private static final String TAG = "OOBTransactionsHelper";

    /**
     * Statuses that processFiltering drops whatever the transaction type.
     */
    private static final String TIMEOUT = "TIMEOUT";
    private static final String CANCELED = "CANCELED";

    private OOBTransactionsHelper() {
    }

    /**
     * A non-SUCCEED preferences lookup and a missing key both yield an empty seaId, which
     * callUpdateSSEInfos turns into a FAILED result rather than an error.
     */
    private static Func1<ActionResult, Pair<String, String>> actionResultToPair() {
        return new Func1<ActionResult, Pair<String, String>>() {
            @Override
            public Pair<String, String> call(ActionResult actionResult) {
                String seaId = actionResult.getState() == SUCCEED ?
                        actionResult.getData().getString("oobSeaId", "") : "";

                // Second pair value is not used.
                return new Pair<>(seaId,"");
            }
        };
    }



    private static Func1<Pair<String, String>, Observable<ActionResult>> callUpdateSSEInfos() {

        return new Func1<Pair<String, String>, Observable<ActionResult>>() {

            @Override
            public Observable<ActionResult> call(Pair<String, String> params) {

                String seaId = params.first;

                // A null or empty seaId skips the command entirely and emits a FAILED result built
                // locally.
                if (!TextUtils.isEmpty(seaId)) {
                    return updateSSEInfos(seaId);
                }

                ActionResult response = new ActionResult(FAILED);
                return Observable.just(response);
            }
        };
    }


    /**
     * When the update does not succeed, this emits nothing and completes, so subscribers see
     * neither a transaction nor an error. On success, it emits one info object holding only
     * transactionId.
     */
    public static Observable<OOBTransactionInfo> createTransactionWithSeaIdAndTransactionId(String seaId, final String transactionId) {
        return updateSSEInfos(seaId)
                .flatMap(new Func1<ActionResult, Observable<OOBTransactionInfo>>() {

                    @Override
                    public Observable<OOBTransactionInfo> call(ActionResult response) {

                        if (response.getState() == SUCCEED) {
                            return createTransactionWithTransactionId(transactionId);
                        }

                        return Observable.empty();
                    }
                });
    }

    /**
     * Builds the info locally with only the transaction ID set; no command is run and no other
     * field is filled.
     */
    public static Observable<OOBTransactionInfo> createTransactionWithTransactionId(String transactionId) {
        OOBTransactionInfo sseTransactionInfo = new OOBTransactionInfo();
        sseTransactionInfo.setTransactionId(transactionId);

        return Observable.just(sseTransactionInfo);
    }

    /**
     * Returns null for a null or empty seaId; updateSSEInfos treats that null as the signal to
     * emit FAILED without calling the plugin.
     */
    private static CommandRequest createUpdateSSEInfosCommandRequest(String seaId) {

        if (TextUtils.isEmpty(seaId)) {
            return null;
        }

        CdnLog.d(TAG, "callUpdateSSEInfos() - seaid: " + seaId);

        CommandRequest commandRequestToUpdateSSEInfos = new CommandRequest(OOBPlugin.getExposedCommand("OOBUpdateSSEInfosCommand"));
        Bundle parametersToUpdateSSEInfos = new Bundle();
        parametersToUpdateSSEInfos.putString("idSSE", seaId);
        commandRequestToUpdateSSEInfos.setParameters(parametersToUpdateSSEInfos);

        return commandRequestToUpdateSSEInfos;
    }

    /**
     * Throws synchronously, before any Observable exists, so the error is not delivered through
     * onError.
     */
    private static Observable<ActionResult> getDatasFromPreferences(String key) {

        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Argument (key) cannot be null or empty.");
        }

        CommandRequest request = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));
        Bundle args = new Bundle();
        args.putString("key", key);
        request.setParameters(args);

        // actionResultToPair later reads the looked-up value from this result's data under
        // "oobSeaId".
        return BasePlugin.getPluginContext().runCommand(request);
    }

    /**
     * Emits exactly one list, possibly empty, keeping the input order of the transactions that
     * pass the filter.
     */
    public static Observable<List<OOBTransactionInfo>> getFilteredTransactions(List<OOBTransactionInfo> transactionsToFilters,
                                                                               final TransactionType transactionType) {
        return Observable.from(transactionsToFilters)
                .filter(processFiltering(transactionType))
                .toList();
    }

    @SuppressWarnings("unused")
    private static OOBTransactionInfo getMatchingTransaction(String transactionId, List<OOBTransactionInfo> transactionsList) {

        if (transactionsList == null) {
            return null;
        }

        for (OOBTransactionInfo oobTransactionInfo : transactionsList) {
            if (transactionId.equals(oobTransactionInfo.getTransactionId())) {
                return oobTransactionInfo;
            }
        }
        return null;
    }

    public static Observable<List<OOBTransactionInfo>> getTransactions() {
        CommandRequest commandRequest = new CommandRequest(OOBPlugin.getExposedCommand("OOBGetTransactionsCommand"));
        return BasePlugin.getPluginContext().runCommand(commandRequest).flatMap(toTransactionList());
    }

    /**
     * A null transactionType rejects every transaction, so filtering with null gives an empty
     * list.
     */
    private static Func1<OOBTransactionInfo, Boolean> processFiltering(final TransactionType transactionType) {
        return new Func1<OOBTransactionInfo, Boolean>() {
            @Override
            public Boolean call(OOBTransactionInfo oobTransactionInfo) {

                if (transactionType == null) {
                    return false;
                }

                String latestTransactionType = oobTransactionInfo.getTransactionType().getValue();
                String transactionStatus = oobTransactionInfo.getTransactionStatus();

                boolean isNotCanceledOrTimeout = !CANCELED.equals(transactionStatus) && !TIMEOUT.equals(transactionStatus);
                // Compares the enum constant's name with the stored type string. For example,
                // filtering with OOBVS keeps an entry typed "OOBVR" with status "PENDING", but
                // drops one with status "TIMEOUT".
                boolean typeMatches = transactionType.name().equals(latestTransactionType);

                // OOBVR and OOBVS form one group: filtering by either keeps transactions of both
                // types.
                if (transactionType == TransactionType.OOBVR || transactionType == TransactionType.OOBVS) {
                    typeMatches = TransactionType.OOBVR.name().equals(latestTransactionType) ||
                        TransactionType.OOBVS.name().equals(latestTransactionType);
                }

                return isNotCanceledOrTimeout && typeMatches;
            }
        };
    }

    /**
     * Only the FAILED state short-circuits to an empty list; any other state reads
     * "transactionList" from the data. A missing array also gives an empty list rather than an
     * error.
     */
    public static Func1<ActionResult, Observable<List<OOBTransactionInfo>>> toTransactionList() {
        return new Func1<ActionResult, Observable<List<OOBTransactionInfo>>>() {
            @Override
            public Observable<List<OOBTransactionInfo>> call(ActionResult actionResult) {

                if (actionResult.getState() == FAILED) {
                    return Observable.just(Collections.<OOBTransactionInfo>emptyList());
                }

                // SdkHelper stores this as an array of HashMaps when building transaction results;
                // the cast is unchecked.
                Map<String, Object>[] transactionsList =
                        (Map<String, Object>[]) actionResult.getData().getSerializable("transactionList");

                if (transactionsList != null) {
                    List<OOBTransactionInfo> oobTransactionInfoList = OOBHelper.hashMapToOOBTransactionInfoList(transactionsList);
                    return Observable.just(oobTransactionInfoList);
                }

                return Observable.just(Collections.<OOBTransactionInfo>emptyList());
            }
        };
    }

    /**
     * A null or empty seaId yields a single FAILED result without running any command.
     */
    public static Observable<ActionResult> updateSSEInfos(String seaId) {

        CommandRequest updateSSEInfosCommandRequest = createUpdateSSEInfosCommandRequest(seaId);

        if (updateSSEInfosCommandRequest != null) {
            return BasePlugin.getPluginContext().runCommand(updateSSEInfosCommandRequest);
        }

        ActionResult response = new ActionResult(FAILED);
        return Observable.just(response);
    }

    /**
     * This method retrieves the oob seaId from the preferences of the current profile,
     * then updates the SSE infos with this seaId.
     *
     * @return the result of the SSE infos update
     */
    public static Observable<ActionResult> updateSSEInfosOnCurrentProfile() {
        // A failed preference lookup still flows through as a FAILED ActionResult value, not as an
        // onError.
        return getDatasFromPreferences("oobSeaId")
                .map(actionResultToPair())
                .flatMap(callUpdateSSEInfos());
    }

    /**
     * A non-SUCCEED update becomes onError with an OOBException wrapping that result; a SUCCEED
     * update is replaced by the list from getTransactions.
     */
    public static Observable<List<OOBTransactionInfo>> updateSSEInfosOnCurrentProfileAndGetAllTransactions() {
        return
                updateSSEInfosOnCurrentProfile()
                        .flatMap(new Func1<ActionResult, Observable<List<OOBTransactionInfo>>>() {
                            @Override
                            public Observable<List<OOBTransactionInfo>> call(ActionResult actionResult) {
                                if (actionResult.getState() == SUCCEED) {
                                    return getTransactions();
                                }
                                return Observable.error(new OOBException(actionResult));
                            }
                        });
    }

    /**
     * An empty seaId leads to FAILED from updateSSEInfos and therefore to an OOBException error
     * here.
     */
    public static Observable<List<OOBTransactionInfo>> updateSSEOnGivenSeaIdAndGetAllTransactions(String seaId) {

        return updateSSEInfos(seaId)
                .flatMap(new Func1<ActionResult, Observable<List<OOBTransactionInfo>>>() {
                    @Override
                    public Observable<List<OOBTransactionInfo>> call(ActionResult actionResult) {
                        if (actionResult.getState() == SUCCEED) {
                            return getTransactions();
                        }
                        return Observable.error(new OOBException(actionResult));
                    }
                });
    }
}
