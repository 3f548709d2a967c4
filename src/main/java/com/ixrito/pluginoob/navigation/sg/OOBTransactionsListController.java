/*
 * Loads the pending out-of-band transactions and shows them in a sectioned list, with an
 * empty-state panel and a refresh button. A fetch is one Rx chain, and each step starts only after
 * the previous result arrives. The chain reads the "oobSeaId" preference and then the
 * "oobTerminalName" preference. It runs the SSE update command with both values and then the
 * transactions command. The two preference reads leave their values in mIdSSE and mTerminalName
 * for the update step to use. The last step filters the transactions into authentication and
 * pending sections and switches the views between list and empty state. onResume and the refresh
 * button start this chain, and tapping a row opens the detail screen for that row's transaction.
 */
package com.ixrito.pluginoob.navigation.sg;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.pluginoob.OOBPlugin;
import com.ixrito.pluginoob.R;
import com.ixrito.pluginoob.enums.TransactionType;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.models.OOBTransactionInfo;
import com.ixrito.pluginoob.viewholders.ListHeaderViewHolder;
import com.ixrito.pluginoob.viewholders.OOBItemViewHolder;

import app.ui.adapter.EfficientListAdapter;
import app.ui.adapter.MergedAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class OOBTransactionsListController extends BaseController implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Application context set in onCreateView. Every adapter that displayTransactions builds uses
     * it.
     */
    private Context mApplicationContext;
    private ImageButton mRefreshOobList;
    private ListView mOOBListView;
    private RelativeLayout mOobEmptyContainer;
    private TextView mGrayHeader;

    /**
     * Set in onViewCreated from the fragment arguments. onResume only checks whether it is empty,
     * and its value is never sent with any command.
     */
    private String mSeaIdReceivedFromPushNotification = null;

    /**
     * Written by the first preference read and read by callUpdateSSEInfosCommand. If that read
     * does not succeed, the field keeps its previous value, which is null before any successful
     * read.
     */
    private String mIdSSE;
    /**
     * Filled by the second preference read, on the same terms as mIdSSE.
     */
    private String mTerminalName;

    @Override
    public String getHeaderTitle() {
        return OOBPlugin.getTranslation("OOBListTitle");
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
    public void onClick(View v) {
        // Compares references, so only the refresh button triggers a fetch here.
        if (v == mRefreshOobList) {
            refreshTransactionsClick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured here because displayTransactions needs it later, when transactions arrive.
        mApplicationContext = BasePlugin.getPluginContext().getApplication();
        return inflater.inflate(R.layout.fragment_oob_list, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OOBItemViewHolder itemViewHolder = (OOBItemViewHolder) view.getTag();
        // This is the transaction the row's holder bound most recently in setContent.
        // showTransactionDetail does nothing when it is null.
        OOBTransactionInfo selectedTransaction = itemViewHolder.getSdkTransaction();

        showTransactionDetail(selectedTransaction);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both branches lead to getCurrentProfileIdSSE, so the same preference-update-fetch chain
        // runs either way. Subscribing with a DefaultObserver starts the chain, and the UI is
        // updated only inside the doOnNext of callGetTransactionsCommand.
        if (!TextUtils.isEmpty(mSeaIdReceivedFromPushNotification)) {
            updateSSEInfos().subscribe(new DefaultObserver<ActionResult>());
        } else {
            getTransactions().subscribe(new DefaultObserver<ActionResult>());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast holds because this listener is registered only on mRefreshOobList.
        ImageButton mRefreshButton = (ImageButton) v;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Tints the icon while the finger is down. SRC_ATOP keeps the tint inside the
                // icon's own pixels.
                mRefreshButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                mRefreshButton.invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // The refresh runs on release. It does not run on ACTION_CANCEL, which only
                // removes the tint.
                refreshTransactionsClick();
                mRefreshButton.getDrawable().clearColorFilter();
                mRefreshButton.invalidate();
                break;

            case MotionEvent.ACTION_CANCEL:
                mRefreshButton.getDrawable().clearColorFilter();
                mRefreshButton.invalidate();
                break;

            default:
                break;
        }
        // Returning true consumes every touch event, so the view never generates a click from
        // touch. A tap therefore refreshes once, through ACTION_UP, not also through onClick.
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mGrayHeader = (TextView) view.findViewById(R.id.header);
        mGrayHeader.setText(getString(R.string.oobvHeader));
        mGrayHeader.setTextSize(15);
        mGrayHeader.setContentDescription(getString(R.string.oobvHeader));

        ((TextView) view.findViewById(R.id.oob_empty_list_textView)).setText(OOBPlugin.getTranslation("OOBEmptyList"));
        ((TextView) view.findViewById(R.id.textView_empty_list_refresh)).setText(OOBPlugin.getTranslation("OOBEmptyListRefresh"));

        mOOBListView = (ListView) view.findViewById(R.id.oob_listview);
        mOOBListView.setOnItemClickListener(this);
        // The list starts hidden and the empty panel visible, and this state lasts until
        // displayTransactions decides otherwise.
        mOOBListView.setVisibility(View.GONE);

        mOobEmptyContainer = (RelativeLayout) view.findViewById(R.id.oob_empty_container);
        mOobEmptyContainer.setVisibility(View.VISIBLE);

        mRefreshOobList = (ImageButton) view.findViewById(R.id.refresh_oob_list_imageButton);
        mRefreshOobList.setOnClickListener(this);
        mRefreshOobList.setOnTouchListener(this);

        Bundle bundleFromPushNotification = getArguments();
        // onViewCreated runs before onResume, so the SeaId is already stored when onResume picks
        // its branch.
        if (bundleFromPushNotification != null && bundleFromPushNotification.containsKey("key.transaction.seaid")) {
            // Check if we received a SeaID from push notifications
            mSeaIdReceivedFromPushNotification = bundleFromPushNotification.getString("key.transaction.seaid");
        }
    }


    private void refreshTransactionsClick() {
        // Hidden so the button cannot be pressed again during a fetch. The doOnNext in
        // callGetTransactionsCommand shows it again when the transactions result arrives.
        mRefreshOobList.setVisibility(View.GONE);
        getTransactions().subscribe(new DefaultObserver<ActionResult>());
    }

    private void showTransactionDetail(OOBTransactionInfo oobTransactionInfoSelected) {
        if (oobTransactionInfoSelected != null) {
            // The detail screen receives the selected transaction as a Parcelable under
            // "oobTransaction".
            NavigationRequest nr = new NavigationRequest(OOBPlugin.getExposedNavigation("OOBTransactionDetailController"));
            nr.getParameters().putParcelable("oobTransaction", oobTransactionInfoSelected);

            BasePlugin.getPluginContext().navigateTo(nr).subscribe(new DefaultObserver<>());
        }
    }

    private Observable<ActionResult> getTransactions() {
        // Every fetch goes through the full chain, beginning with the preference reads.
        return getCurrentProfileIdSSE();
    }

    private Observable<ActionResult> getCurrentProfileIdSSE() {
        // The same consumed command serves both preference reads, and the "key" parameter selects
        // which preference is returned.
        CommandRequest getCurrentProfilePreferencesCommandRequest = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));

        Bundle bundle = new Bundle();
        bundle.putString("key", "oobSeaId");
        getCurrentProfilePreferencesCommandRequest.setParameters(bundle);

        return BasePlugin.getPluginContext().runCommand(getCurrentProfilePreferencesCommandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {

                // The chain continues even on failure, so the update command still runs with
                // whatever value mIdSSE already held.
                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    Bundle data = actionResult.getData();
                    mIdSSE = data.getString("oobSeaId");
                }

                // flatMap issues the next request only after this result arrives, which is what
                // orders the field writes before their reads.
                return getCurrentProfileTerminalName();
            }
        });
    }

    private Observable<ActionResult> getCurrentProfileTerminalName() {
        CommandRequest getCurrentProfilePreferencesCommandRequest = new CommandRequest(OOBPlugin.getConsumedCommand("CurrentProfilePreferencesGetCommand"));

        Bundle bundle = new Bundle();
        bundle.putString("key", "oobTerminalName");
        getCurrentProfilePreferencesCommandRequest.setParameters(bundle);

        return BasePlugin.getPluginContext().runCommand(getCurrentProfilePreferencesCommandRequest).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult) {
                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
                    Bundle data = actionResult.getData();
                    mTerminalName = data.getString("oobTerminalName");
                }

                // mIdSSE and mTerminalName are both settled at this point, so
                // callUpdateSSEInfosCommand sees both values.
                return callUpdateSSEInfosCommand();
            }
        });
    }

    private Observable<ActionResult> callUpdateSSEInfosCommand() {
        CommandRequest updateSSEInfosCommand = new CommandRequest(OOBPlugin.getExposedCommand("OOBUpdateSSEInfosCommand"));

        Bundle bundle = new Bundle();
        bundle.putString("terminalName", mTerminalName);
        // Either value can be null if its preference read failed on every attempt so far.
        bundle.putString("idSSE", mIdSSE);

        updateSSEInfosCommand.setParameters(bundle);

        return BasePlugin.getPluginContext().runCommand(updateSSEInfosCommand)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult actionResult) {
                        // The update result is ignored, so transactions are fetched whether or not
                        // the update succeeded.
                        return callGetTransactionsCommand();
                    }
                });
    }

    /**
     * getCurrentProfileIdSSE chains the preference reads, the update and the transaction fetch in
     * order, so callUpdateSSEInfosCommand reads mTerminalName and mIdSSE only after they are set.
     */
    private Observable<ActionResult> updateSSEInfos() {
        return getCurrentProfileIdSSE();
    }

    private Observable<ActionResult> callGetTransactionsCommand() {
        CommandRequest getTransactionsCommand = new CommandRequest(OOBPlugin.getExposedCommand("OOBGetTransactionsCommand"));
        return BasePlugin.getPluginContext()
                .runCommand(getTransactionsCommand).doOnNext(new Action1<ActionResult>() {
                    @Override
                    public void call(final ActionResult actionResult) {
                        //The refresh image, hidden when a refresh is requested, is displayed again
                        mRefreshOobList.setVisibility(View.VISIBLE);

                        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {

                            Bundle data = actionResult.getData();
                            // The transactions arrive as a serialized array of maps. OOBHelper
                            // turns that array into the model list.
                            Map[] transactionHashMap = (Map[]) data.getSerializable("transactionList");
                            List<OOBTransactionInfo> transactionList = OOBHelper.hashMapToOOBTransactionInfoList(transactionHashMap);

                            // Only reached on success. On failure the list and the empty panel
                            // keep their current state, and only the refresh button comes back.
                            displayTransactions(transactionList);
                        }

                    }
                });
    }

/*
 *
 * Display
 */


    private void displayTransactions(List<OOBTransactionInfo> transactionList) {

        // A null or empty list goes straight to the empty state in the else branch.
        if (transactionList != null && !transactionList.isEmpty()) {

            final List<OOBTransactionInfo> authenticationOperations = new ArrayList<>();
            final List<OOBTransactionInfo> pendingTransactions = new ArrayList<>();

            for (OOBTransactionInfo transaction : transactionList) {

                if (transaction != null) {
                    String transactionTypeLabel = transaction.getTransactionType().getValue();
                    String transactionStateLabel = transaction.getTransactionStatus();
                    // For example, an OOBA entry with state TIMEOUT and an OOBVS entry with state
                    // CANCELED are both dropped, while an OOBVR entry in any other state goes to
                    // pendingTransactions.
                    boolean isTransactionStateNotTimeoutAndNotCanceled = !"CANCELED".equals(transactionStateLabel) && !"TIMEOUT".equals(transactionStateLabel);


                    /* Display only OOBA, OOBVR and OOBVS transactions that are neither canceled nor timed out */
                    if (TransactionType.OOBA.name().equals(transactionTypeLabel) && isTransactionStateNotTimeoutAndNotCanceled) {
                        authenticationOperations.add(transaction);

                    } else if (isTransactionStateNotTimeoutAndNotCanceled && (TransactionType.OOBVR.name().equals(transactionTypeLabel) || TransactionType.OOBVS.name().equals(transactionTypeLabel))) {
                        pendingTransactions.add(transaction);
                    }
                }
            }

            final List<String> headerTitles = new ArrayList<>();
            // headerTitles is passed to the header adapter by reference. The titles added later
            // line up by index with the sections added by efficientAdapter.addAdapter.
            final EfficientListAdapter<String> headerTitleEfficientAdapter = new EfficientListAdapter<String>(mApplicationContext, R.layout.include_gray_header, ListHeaderViewHolder.class, headerTitles);

            // The header adapter supplies the section titles, and each addAdapter call appends one
            // section of rows.
            final MergedAdapter<String> efficientAdapter = new MergedAdapter<String>(mApplicationContext, headerTitleEfficientAdapter);

            if (!authenticationOperations.isEmpty()) {
                headerTitles.add(OOBPlugin.getTranslation("OOBAuthenticationOperationLabel"));
                efficientAdapter.addAdapter(getItemEfficientListAdapter(authenticationOperations));
            }

            if (!pendingTransactions.isEmpty()) {
                // The gray header is hidden only when a pending section exists. With
                // authentication operations alone, it keeps its previous visibility.
                mGrayHeader.setVisibility(View.GONE);
                headerTitles.add(OOBPlugin.getTranslation("OOBPendingOperationsLabel"));
                efficientAdapter.addAdapter(getItemEfficientListAdapter(pendingTransactions));
            }

            // The adapter is set even when both sections are empty, which replaces any earlier
            // list contents.
            mOOBListView.setAdapter(efficientAdapter);

            // Reached when the list had entries but every entry was null, canceled, timed out or
            // of another type.
            if (authenticationOperations.isEmpty() && pendingTransactions.isEmpty()) {
                mGrayHeader.setVisibility(View.VISIBLE);
                mOobEmptyContainer.setVisibility(View.VISIBLE);
                mOOBListView.setVisibility(View.GONE);
                mRefreshOobList.setVisibility(View.VISIBLE);
            } else {
                mOobEmptyContainer.setVisibility(View.GONE);
                mOOBListView.setVisibility(View.VISIBLE);
            }

        } else {
            mGrayHeader.setVisibility(View.VISIBLE);
            mOobEmptyContainer.setVisibility(View.VISIBLE);
            mOOBListView.setVisibility(View.GONE);
            mRefreshOobList.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds one adapter per section, using the item layout and OOBItemViewHolder for its rows.
     */
    private EfficientListAdapter<OOBTransactionInfo> getItemEfficientListAdapter(List<OOBTransactionInfo> transactions) {

        return new EfficientListAdapter<OOBTransactionInfo>(mApplicationContext,
                R.layout.item_oob_type_item, OOBItemViewHolder.class, transactions);
    }

}
