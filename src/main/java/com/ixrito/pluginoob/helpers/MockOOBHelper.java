/*
 * Builds fake transaction data. generateTransactionList fills an array of maps shaped like a
 * transaction list and wraps it in a succeeded ActionResult under transactionList. getTransactions
 * turns that result into a list of OOBTransactionInfo through OOBTransactionsHelper. Each
 * transaction gets fresh meta contexts from createMetaContext, flattened into a key-to-value map
 * by getMetas.
 */
package com.ixrito.pluginoob.helpers;

import com.alremex.bfi.wta.protocol.common.SdkMetaContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.pluginoob.models.OOBTransactionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public final class MockOOBHelper {

    private MockOOBHelper() {
        // To override the default public constructor - Non-constructible class
    }

    /**
     * Each call builds a new list, so transactions never share meta context objects.
     */
    private static ArrayList<SdkMetaContext> cdnCreateMetaContextList() {
        ArrayList<SdkMetaContext> metaContexts = new ArrayList<>();
        metaContexts.add(createMetaContext("sea_templateId", "T_MODIFICATION_MAIL"));
        metaContexts.add(createMetaContext("sea_transactionDateBegin", "2017-07-11T16:14Z"));
        metaContexts.add(createMetaContext("sea_transactionDateEnd", "2017-07-11T16:19Z"));
        return metaContexts;
    }

    private static SdkMetaContext createMetaContext(String key, String value) {
        SdkMetaContext metaContext = new SdkMetaContext();
        metaContext.setKey(key);
        metaContext.setValue(value);
        return metaContext;
    }

    private static ArrayList<SdkMetaContext> createMetaContextList() {
        ArrayList<SdkMetaContext> metaContexts = new ArrayList<>();
        metaContexts.add(createMetaContext("sea_transactionDateBegin", "2015-11-03T17:13Z"));
        metaContexts.add(createMetaContext("ligne1", "2015-11-03T17:13Z"));
        metaContexts.add(createMetaContext("ligne2", ""));
        metaContexts.add(createMetaContext("ligne3", "Ajout de Compte / Tiers"));
        metaContexts.add(createMetaContext("ligne4", "TestGyl"));
        metaContexts.add(createMetaContext("ligne5", "2015-11-03T17:18Z"));
        metaContexts.add(createMetaContext("sea_templateId", "SEA_T_PRO_ADD_TIERS"));
        metaContexts.add(createMetaContext("sea_transactionDateEnd", "2015-11-03T17:18Z"));
        return metaContexts;
    }

    /**
     * The id is the string 100 followed by the index, so index 0 gives 1000 and index 12 gives
     * 10012; only the id and type differ between transactions.
     */
    private static Map<String, Object> createTransaction(int i, String type) {
        Map<String, Object> transaction = new HashMap<>();
        transaction.put("transactionId", "100" + i);
        transaction.put("transactionDate", "2017-07-11T16:14Z");
        transaction.put("transactionType", type);
        transaction.put("transactionStatus", "WAIT_CREATED");
        transaction.put("transactionTitle", "Gestion de l'adresse e-mail");
        transaction.put("transactionMetaContexts", getMetas(cdnCreateMetaContextList()));
        return transaction;
    }

    public static ActionResult generateTransactionList(int count, boolean multiple) {
        // A count of 0 gives an empty array, and a negative count throws
        // NegativeArraySizeException.
        Map<String, Object>[] transactionList = new HashMap[count];
        for (int i = 0; i < count; i++) {
            String type = "OOBVR";
            // With multiple set, odd indices become OOBA, so a count of 3 gives OOBVR, OOBA,
            // OOBVR; without it every entry is OOBVR.
            if (multiple && i % 2 != 0) {
                type = "OOBA";
            }
            transactionList[i] = createTransaction(i, type);
        }

        ActionResult actionResult = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        actionResult.getData().putSerializable("transactionList", transactionList);
        return actionResult;
    }

    /**
     * A null list yields an empty map; if two contexts share a key, the later value wins.
     */
    private static Map<String, String> getMetas(ArrayList<SdkMetaContext> metaContexts) {
        Map<String, String> metas = new HashMap<>();
        if (metaContexts == null) {
            return metas;
        }
        for (SdkMetaContext context : metaContexts) {
            metas.put(context.getKey(), context.getValue());
        }
        return metas;
    }

    public static Observable<List<OOBTransactionInfo>> getTransactions(int count, boolean multiple) {
        // Both subscription and delivery happen on the Android main thread, so the conversion in
        // flatMap runs there too.
        return Observable.just(generateTransactionList(count, multiple))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .flatMap(OOBTransactionsHelper.toTransactionList());
    }
}
