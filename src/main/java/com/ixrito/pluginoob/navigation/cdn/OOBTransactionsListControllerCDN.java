/*
 * Lists the current profile's OOB transactions in a RecyclerView and opens the detail screen for a
 * tapped one. The controller is its own Observer of transaction lists: onResume subscribes it to a
 * fetch that first updates SSE infos on the profile, the refresh text subscribes it to a plain
 * fetch, and onNext and onError update the views. A one-shot argument flag can skip the list and
 * jump straight to detail when exactly one transaction comes back, and an expired-notification
 * flag replaces the fetch with a popup. OOB errors are passed to the inherited handleOOBError,
 * which can request data cleanup.
 */
package com.ixrito.pluginoob.navigation.cdn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.OOBException;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.R;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.helpers.OOBTransactionsHelper;
import com.ixrito.pluginoob.models.OOBTransactionInfo;

import app.sdk.model.SdkErrorCode;

import java.util.Collections;
import java.util.List;

import rx.Observer;
import rx.functions.Action1;

/**
 * Panel listing the user's OOB transactions.
 * Gives a brief description of each transaction and gives access to its details.
 */
public class OOBTransactionsListControllerCDN extends OOBErrorHandlerController implements View.OnClickListener, Observer<List<OOBTransactionInfo>> {

    /**
     * One-shot flag: read from the arguments in onViewCreated and cleared after the first onNext.
     */
    private boolean mShowDetailIfOneTransactionOnly = false;
    private TransactionAdapter transactionsAdapter;
    private RecyclerView transactionsRecylcerView;
    private TextView oobEmptyListTextView;
    private TextView refreshTransactions;
    private ProgressBar transactionsProgressBar;

    /**
     * Controller called during a click on a transaction.
     *
     * @param transaction the transaction on which the user clicked.
     */
    private void showTransactionDetail(final OOBTransactionInfo transaction) {
        // A null transaction is ignored, so nothing is navigated.
        if (transaction != null) {
            NavigationRequest navigationRequest = new NavigationRequest(OOBPlugin.getExposedNavigation("OOBTransactionDetailController"));
            // The detail controller receives the whole transaction as a Parcelable under
            // oobTransaction.
            navigationRequest.getParameters().putParcelable("oobTransaction", transaction);
            BasePlugin.getPluginContext().navigateTo(navigationRequest).subscribe(new DefaultObserver<ActionResult>());
        }
    }

    @Override
    public boolean showToolBar() {
        return true;
    }

    @Override
    public boolean showTabbar() {
        return true;
    }

    @Override
    public String getHeaderTitle() {
        return OOBPlugin.getTranslation("OOBListTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_oob_list_cdn, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oobEmptyListTextView = (TextView) view.findViewById(R.id.oob_empty_list_textView);
        oobEmptyListTextView.setText(OOBPlugin.getTranslation("OOBEmptyList"));

        // Starts with an empty list so the adapter has data before the first fetch; update later
        // diffs the fetched list against it.
        transactionsAdapter = new TransactionAdapter(Collections.<OOBTransactionInfo>emptyList());

        // Row taps emitted by the adapter are logged with the transaction id and forwarded to the
        // detail navigation.
        transactionsAdapter.getItemsClicksEvents().subscribe(new Action1<OOBTransactionInfo>() {
            @Override
            public void call(OOBTransactionInfo transactionInfo) {
                CdnLog.d("OOBTransactions", "Clicked transaction: " + transactionInfo.getTransactionId());
                showTransactionDetail(transactionInfo);
            }
        });

        transactionsRecylcerView = (RecyclerView) view.findViewById(R.id.oob_listview);
        // Tells RecyclerView that adapter content changes do not change its own size, so it can
        // skip relayout on updates.
        transactionsRecylcerView.setHasFixedSize(true);

        transactionsRecylcerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        transactionsRecylcerView.setItemAnimator(new DefaultItemAnimator());
        transactionsRecylcerView.setAdapter(transactionsAdapter);

        refreshTransactions = (TextView) view.findViewById(R.id.refreshTransactionsTextView);
        refreshTransactions.setOnClickListener(this);

        transactionsProgressBar = (ProgressBar) view.findViewById(R.id.transactionsProgressBar);

        // The flag is removed after reading so that a view recreated from the same arguments does
        // not jump to detail again.
        if (getArguments() != null) {
            mShowDetailIfOneTransactionOnly = getArguments().getBoolean("showDetailIfOneTransaction");
            getArguments().remove("showDetailIfOneTransaction");
        }

        OOBHelper.logSas("info", "start_transactionListControler");

    }

    @Override
    public void onResume() {
        super.onResume();

        // noTransactionsAnymore true shows the expiry popup instead of loading; the popup method
        // removes additionalParameters, so the next resume fetches normally.
        if (noTransactionAnymore()) {
            displayTimeoutTransactionPopup();
        } else {
            showProgress(true);
            // Progress is shown before subscribing and hidden again in displayTransactions or
            // onError.
            OOBTransactionsHelper.updateSSEInfosOnCurrentProfileAndGetAllTransactions().subscribe(this);
        }
    }

    private void displayTimeoutTransactionPopup() {
        String title = "";
        String message = OOBPlugin.getTranslation("OOBTransactionFromNotificationExpiredMessage");
        // The popup has an empty title and only an OK button; its result is not used.
        BasePlugin.getPluginContext().displayPopup(title, message, "OK", null, null).subscribe();

        if (getArguments().containsKey("additionalParameters")) {
            getArguments().remove("additionalParameters");
        }
    }

    private boolean noTransactionAnymore() {
        // False unless the arguments hold an additionalParameters bundle containing
        // noTransactionsAnymore; for example additionalParameters with noTransactionsAnymore true
        // gives true, and a missing key gives false.
        if (getArguments() != null && getArguments().containsKey("additionalParameters")) {

            Bundle parameters = getArguments().getBundle("additionalParameters");
            if (parameters != null && parameters.containsKey("noTransactionsAnymore")) {
                return parameters.getBoolean("noTransactionsAnymore");
            }
        }
        return false;

    }

    private void displayTransactions(List<OOBTransactionInfo> transactions) {
        showProgress(false);
        oobEmptyListTextView.setVisibility(View.GONE);
        if (transactions == null || transactions.isEmpty()) {
            initTransactionViews();
        }

        transactionsRecylcerView.setVisibility(View.VISIBLE);

        // The adapter computes a diff between its current list and this one and animates only the
        // changes.
        transactionsAdapter.update(transactions);
    }

    private void initTransactionViews() {
        transactionsRecylcerView.setVisibility(View.GONE);
        oobEmptyListTextView.setVisibility(View.VISIBLE);
        showProgress(false);

    }

    private void refreshTransactionsClick() {
        showProgress(true);
        // Unlike onResume, a manual refresh fetches without the SSE-info update step.
        OOBTransactionsHelper.getTransactions().subscribe(this);
    }

    @Override
    public void onClick(View view) {
        // Only the refresh text is registered with this listener, so other views are ignored.
        if (view == refreshTransactions) {
            refreshTransactionsClick();
        }
    }

    @Override
    public void onError(Throwable e) {
        showProgress(false);
        // Only an OOBException reaches the error handler; any other throwable just hides the
        // progress bar.
        if (e instanceof OOBException) {
            OOBException oobException = (OOBException) e;
            handleOOBError(oobException, shouldCleanDatas(oobException.getSdkReturnCode()));

        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(List<OOBTransactionInfo> oobTransactionInfos) {
        // Example: one transaction with the flag set opens its detail without filling the list;
        // two transactions, or a later emission, fill the list instead.
        if (oobTransactionInfos != null && oobTransactionInfos.size() == 1 && mShowDetailIfOneTransactionOnly) {
            showTransactionDetail(oobTransactionInfos.get(0));
        } else {
            displayTransactions(oobTransactionInfos);
        }
        // Reset on every emission so that only the first result can open the detail screen
        // directly.
        mShowDetailIfOneTransactionOnly = false;
    }

    private boolean shouldCleanDatas(String code) {
        // Cleanup is requested only for the SDK's integrity-check and revoked-status codes; a null
        // or empty code gives false.
        return (!TextUtils.isEmpty(code) && (SdkErrorCode.ERROR_INTEGRITY_CHECK.getErrorCode().equals(code)
                || SdkErrorCode.ERROR_REVOKED_STATUS.getErrorCode().equals(code))
        );
    }

    private void showProgress(boolean promptProgress) {
        // Guards calls made before onViewCreated has looked up the progress bar.
        if (transactionsProgressBar != null) {
            transactionsProgressBar.setVisibility(promptProgress ? View.VISIBLE : View.GONE);
        }
    }

}
