/*
 * Converts WtaResult objects returned by the SDK into ActionResult objects for the plugin.
 * wtaResponseToActionResult first asks handleException for a FAILED result, covering null input
 * and results reporting an error. Otherwise, handleSdkResult builds a SUCCEED result carrying the
 * method name, return code and label, then copies a payload chosen by operation. Profile and
 * transaction lists become arrays of HashMaps, the first context becomes flat strings, and
 * terminal information becomes a single map. Other operations copy selected key/value entries,
 * renamed through bundleParamsMap. Each extractor writes into the passed ActionResult's data
 * bundle and returns that same instance.
 */
package com.ixrito.pluginoob.helpers;

import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.FAILED;
import static com.ixrito.composer.coreapi.command.ActionResult.ActionResultState.SUCCEED;

import android.text.TextUtils;

import com.alremex.bfi.wta.protocol.common.SdkContext;
import com.alremex.bfi.wta.protocol.common.SdkDataResponse;
import com.alremex.bfi.wta.protocol.common.SdkMetaContext;
import com.alremex.bfi.wta.protocol.common.SdkProfile;
import com.alremex.bfi.wta.protocol.common.SdkTerminalInformation;
import com.alremex.bfi.wta.protocol.common.SdkTransaction;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.logger.CdnLog;

import app.sdk.model.SdkOperation;
import result.WtaResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public final class SdkHelper {

    /**
     * Maps SDK data-response keys to the keys written into the result bundle, so "state" is stored
     * as "progressInPercent". A requested key missing from this map would be written under a null
     * bundle key.
     */
    static HashMap<String, String> bundleParamsMap = new HashMap<>();

    static {
        bundleParamsMap.put("positionCVD","positionCVD");
        bundleParamsMap.put("state","progressInPercent");
    }

    private SdkHelper() {
    }

    /**
     * Ignores the result's data. On SUCCEED, it hands back the given observable unchanged. Any
     * other state throws IllegalArgumentException, which inside an RxJava flatMap reaches
     * subscribers as onError.
     */
    public static <T extends Observable<?>> Func1<ActionResult, T> actionResultToGeneric(final T action) {
        return new Func1<ActionResult, T>() {

            @Override
            public T call(ActionResult res) {

                if (res.getState() == SUCCEED) {
                    return action;
                }
                throw new IllegalArgumentException("** actionResultToGeneric() - An error occured int sdk response");
            }
        };
    }

    /**
     * Uses the same three data keys as handleException, so error results look alike whether or not
     * a WtaResult was available.
     */
    public static ActionResult createErrorActionResult(String internalMethodName,
                                                       String errorCode,
                                                       String errorMessage) {

        ActionResult result = new ActionResult(FAILED);
        result.getData().putString("sdkMethodName", internalMethodName);
        result.getData().putString("sdkReturnCode", errorCode);
        result.getData().putString("sdkReturnLabel", errorMessage);
        return result;

    }

    /**
     * Only the first context in the list is read; a null or empty list, as for a transaction with
     * no pending context, leaves the context keys absent.
     */
    private static ActionResult extractSdkContextResponseElements(WtaResult wtaResult, ActionResult result) {

        ArrayList<SdkContext> sdkContextList = wtaResult.getResponse().getSdkContextList();
        if(sdkContextList == null || sdkContextList.isEmpty()){
            return result;
        }

        SdkContext sdkContext = sdkContextList.get(0);

        if(sdkContext != null){

            String contextId = sdkContext.getContextId();
            String contextHtml = sdkContext.getContext();
            String transactionType = sdkContext.getTransactionType();
            String seaTemplateId = null;
            String transactionTitle = null;
            List<SdkMetaContext> sdkMetaContextList = sdkContext.getSdkMetaContextList();

            // A repeated key overwrites earlier values, so the last occurrence wins; "title" is
            // checked only when the key is not the template id.
            for (SdkMetaContext metaContext : sdkMetaContextList) {
                if("sea_templateId".equals(metaContext.getKey())) {
                    seaTemplateId = metaContext.getValue();
                    continue;
                }
                if("title".equals(metaContext.getKey())){
                     transactionTitle = metaContext.getValue();
                }
            }

            // Values not found in the metadata are stored under their keys with null values, so
            // containsKey is true for all five keys.
            result.getData().putString("contextId", contextId);
            result.getData().putString("contextHtml", contextHtml);
            result.getData().putString("transactionType", transactionType);
            result.getData().putString("sea_templateId", seaTemplateId);
            result.getData().putString("transactionTitle",transactionTitle);
        }

        return result;
    }


    /**
     * Copies only entries whose SDK key is listed in keys, renamed through bundleParamsMap. For
     * example, with keys {"positionCVD"}, an entry positionCVD to "3" is stored as "positionCVD" =
     * "3". A null keys array, as for operations outside the switch in handleSdkResult, copies
     * nothing.
     */
    private static ActionResult extractSdkDataResponseElements(WtaResult wtaResult, ActionResult result, String... keys){


        List<SdkDataResponse> sdkDataResponseList = wtaResult.getResponse().getSdkDataResponseList();

        if (sdkDataResponseList == null) {
            return result;
        }

        if(keys != null ){
            for (SdkDataResponse sdkDataResponse : sdkDataResponseList) {
                for (String key : keys) {
                    // If the SDK returns the same key twice, the later entry overwrites the
                    // earlier one in the bundle.
                    if(key.equals(sdkDataResponse.getKey())){
                        String value = sdkDataResponse.getValue();
                        result.getData().putString(bundleParamsMap.get(key), value);
                    }
                }
            }

            // For ENROL_GET_STATUS_ACTIVATION, the label is rewritten from the WtaResult; this
            // runs only when keys is non-null and the data list exists.
            if(result.getData().containsKey("sdkMethodName")){
                String sdkInternalMethodName = result.getData().getString("sdkMethodName");
                if(!TextUtils.isEmpty(sdkInternalMethodName) && SdkOperation.ENROL_GET_STATUS_ACTIVATION.getValue().equals(sdkInternalMethodName)){
                    result.getData().putString("sdkReturnLabel",wtaResult.getReturnLabel());
                }
            }


        }

        return result;

    }

    /**
     * Each profile becomes one HashMap at the same index in the array, which is stored as a
     * Serializable under "profileList". A null or empty list leaves that key absent.
     */
    private static ActionResult extractSdkProfileResponseElements(List<SdkProfile> sdkProfileList, ActionResult result) {
        if (sdkProfileList == null || sdkProfileList.isEmpty()) {
            return result;
        }

        // Java cannot create generic arrays, so a raw HashMap array is allocated, sized exactly to
        // the list, and filled by the running index.
        HashMap<String, Object>[] hashMapList = new HashMap[sdkProfileList.size()];
        int profileListIterator = 0;
        for (SdkProfile profile : sdkProfileList) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("seaId", profile.getSeaId());
            hashMap.put("nbPendingTrs", profile.getNbPendingTrs());
            hashMap.put("profileName", profile.getProfileName());
            hashMap.put("alias", profile.getAlias());
            hashMap.put("status", profile.getStatus());

            Map<String, String> meta = getMeta(profile.getSdkMetaContextList());
            hashMap.put("profileMetaContexts", meta);

            hashMapList[profileListIterator] = hashMap;
            ++profileListIterator;
        }
        result.getData().putSerializable("profileList", hashMapList);
        return result;
    }

    /**
     * Null terminal information leaves "terminalInformation" absent from the data; otherwise all
     * fifteen fields are copied into one map.
     */
    private static ActionResult extractSdkTerminalInfosResponseElements(WtaResult wtaResult, ActionResult actionResult) {
        SdkTerminalInformation sdkTerminalInformation = wtaResult.getResponse().getSeaTerminalInformation();

        if(sdkTerminalInformation == null){
            return actionResult;
        }

        HashMap<String, Serializable> hashMap = new HashMap<>();
        hashMap.put("appIdent", sdkTerminalInformation.getAppIdent());
        hashMap.put("appName", sdkTerminalInformation.getAppName());
        hashMap.put("udid", sdkTerminalInformation.getUdid());
        hashMap.put("randomId", sdkTerminalInformation.getRandomId());
        hashMap.put("connection", sdkTerminalInformation.getConnection());
        hashMap.put("osName", sdkTerminalInformation.getOsName());
        hashMap.put("osVersion", sdkTerminalInformation.getOsVersion());
        hashMap.put("appVersion", sdkTerminalInformation.getAppVersion());
        hashMap.put("lang", sdkTerminalInformation.getLang());
        hashMap.put("versionCryptoEngine", sdkTerminalInformation.getVersionCryptoEngine());
        hashMap.put("versionWhiteBox", sdkTerminalInformation.getVersionWhiteBox());
        // Cast so the value fits the map's Serializable value type.
        hashMap.put("reportTRCLevel1", (Serializable) sdkTerminalInformation.getReportTRCLevel1());
        hashMap.put("ipAdress", sdkTerminalInformation.getIpAdress());
        hashMap.put("sdkVersion", sdkTerminalInformation.getSdkVersion());
        hashMap.put("resultOfEnrollScript", sdkTerminalInformation.getResultOfEnrollScript());
        actionResult.getData().putSerializable("terminalInformation", hashMap);
        return actionResult;
    }

    /**
     * Produces the "transactionList" array that OOBTransactionsHelper.toTransactionList reads
     * back. A null or empty list leaves the key absent, which that reader turns into an empty
     * list.
     */
    private static ActionResult extractSdkTransactionsResponseElements(final List<SdkTransaction> sdkTransactionList, final ActionResult result) {

        if (sdkTransactionList == null || sdkTransactionList.isEmpty()) {
            return result;
        }

        HashMap<String, Object>[] hashMapList = new HashMap[sdkTransactionList.size()];
        int transactionListIterator = 0;
        for (SdkTransaction sdkTransaction : sdkTransactionList) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("transactionId", sdkTransaction.getTransactionId());
            hashMap.put("transactionDate", sdkTransaction.getTransactionDate());
            hashMap.put("transactionType", sdkTransaction.getTransactionType());
            hashMap.put("transactionStatus", sdkTransaction.getTransactionStatus());
            hashMap.put("transactionTitle", sdkTransaction.getTransactionTitle());
            hashMap.put("transactionMetaContexts", getMeta(sdkTransaction.getSdkMetaContextList()));
            hashMapList[transactionListIterator] = hashMap;
            ++transactionListIterator;
        }
        result.getData().putSerializable("transactionList", hashMapList);
        return result;
    }

    /**
     * Always returns a new mutable map, empty for a null list; duplicate meta keys keep the last
     * value.
     */
    private static Map<String, String> getMeta(final ArrayList<SdkMetaContext> sdkMetaContextList) {
        Map<String, String> metaContext = new HashMap<>();

        if (sdkMetaContextList == null) {
            return metaContext;
        }

        for (SdkMetaContext sdkMetaContext : sdkMetaContextList) {
            metaContext.put(sdkMetaContext.getKey(), sdkMetaContext.getValue());
        }
        return metaContext;
    }

    /**
     * Returns null when there is no error; wtaResponseToActionResult uses that null to fall
     * through to handleSdkResult.
     */
    public static ActionResult handleException(WtaResult wtaResult) {

        if (!hasException(wtaResult)) {
            return null;
        }

        ActionResult result = new ActionResult(FAILED);
        // A missing result is reported as a failure without SDK details
        if (wtaResult == null) {
            return result;
        }
        result.getData().putString("sdkMethodName", wtaResult.getMethod().getValue());
        result.getData().putString("sdkReturnCode", wtaResult.getReturnCode());
        result.getData().putString("sdkReturnLabel", wtaResult.getReturnLabel());
        return result;
    }

    /**
     * Dereferences wtaResult and its method without checks, relying on handleException having
     * screened out null and error results first.
     */
    public static ActionResult handleSdkResult(WtaResult wtaResult) {
        SdkOperation method = wtaResult.getMethod();
        ActionResult result = new ActionResult(SUCCEED);
        result.getData().putString("sdkMethodName", method.getValue());
        result.getData().putString("sdkReturnCode", wtaResult.getReturnCode());
        result.getData().putString("sdkReturnLabel", wtaResult.getReturnLabel());
        String[] dataKeys = null;


        // dataKeys reaches extractSdkDataResponseElements only in the final else branch;
        // operations not listed here pass null there.
        switch (method){
            case ENROL_INIT_ACTIVATION:
                dataKeys = new String[]{"positionCVD"};
                break;
            case ENROL_GET_STATUS_ACTIVATION:
                dataKeys = new String[]{"state"};
                break;
            case AUTH_GET_CONTEXTS:
                dataKeys = new String[]{"contextId", "contextHtml"};
                break;
            default:
                // Do nothing
                break;
        }

        // Exactly one extractor runs: four operations have dedicated extractors, and every other
        // operation goes to the generic data extractor.
        if(method == SdkOperation.CONFIG_GET_PROFILES){
            extractSdkProfileResponseElements(wtaResult.getResponse().getSdkProfileList(), result);
        } else if(method == SdkOperation.AUTH_GET_TRANSACTIONS){
            extractSdkTransactionsResponseElements(wtaResult.getResponse().getSdkTransactionInfosList(), result);
        } else if(method == SdkOperation.AUTH_GET_CONTEXTS){
            extractSdkContextResponseElements(wtaResult,result);
        } else if(method == SdkOperation.CONFIG_RETRIEVE_SSE_INFO){
            extractSdkTerminalInfosResponseElements(wtaResult,result);
        } else {
            extractSdkDataResponseElements(wtaResult, result, dataKeys);
        }

        CdnLog.d("SdkHelper","SDK OOB Result - method: "+method.getValue()+", label: "+wtaResult.getReturnLabel()+", code: "+wtaResult.getReturnCode());

        return result;
    }


    /**
     * A null result counts as an error, so it is converted to FAILED instead of reaching
     * handleSdkResult.
     */
    private static boolean hasException(WtaResult wtaResult) {
        return wtaResult == null || wtaResult.hasError();
    }

    /**
     * Emits exactly one ActionResult per WtaResult, either FAILED from handleException or SUCCEED
     * from handleSdkResult, wrapped with Observable.just.
     */
    public static Func1<WtaResult, Observable<ActionResult>> wtaResponseToActionResult() {
        return new Func1<WtaResult, Observable<ActionResult>>() {

            @Override
            public Observable<ActionResult> call(WtaResult wtaResult) {

                ActionResult result = SdkHelper.handleException(wtaResult);
                if (result == null) {
                    result = SdkHelper.handleSdkResult(wtaResult);
                }

                return Observable.just(result);
            }
        };
    }
}
