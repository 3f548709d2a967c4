/*
 * Binds OOB transactions to rows showing a formatted start date, an HTML-formatted operation title
 * and an end text, and reports row taps as an RxJava stream rather than through a listener
 * interface. update replaces the backing list and lets DiffUtil send fine-grained change
 * notifications computed by TransactionsDiffCallBack. Each bind attaches a fresh click listener
 * that captures that row's item, so a recycled view emits the item it currently shows.
 */
package com.ixrito.pluginoob.navigation.cdn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrito.pluginoob.R;
import com.ixrito.pluginoob.helpers.OOBHelper;
import com.ixrito.pluginoob.models.OOBTransactionInfo;
import com.ixrito.pluginoob.viewholders.TransactionsDiffCallBack;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    /**
     * A PublishSubject delivers a tap only to subscribers present at that moment; earlier taps are
     * not replayed to later subscribers.
     */
    private final PublishSubject<OOBTransactionInfo> onClickSubject = PublishSubject.create();

    public static class TransactionViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView transactionStartDate;
        public TextView transactionOperation;
        public TextView transactionEndDate;

        public TransactionViewHolder(View v) {
            super(v);
            rootView = v;
            transactionStartDate = (TextView) v.findViewById(R.id.transactionDate);
            transactionOperation = (TextView) v.findViewById(R.id.transactionOperation);
            transactionEndDate = (TextView) v.findViewById(R.id.transactionEndDate);
        }
    }

    public TransactionAdapter(List<OOBTransactionInfo> myDataset) {
        transactionInfos = myDataset;
    }

    /**
     * Stored by reference as given, both from the constructor and from update; getItemCount and
     * onBindViewHolder read it directly.
     */
    private List<OOBTransactionInfo> transactionInfos;


    @Override
    public int getItemCount() {
        return transactionInfos.size();
    }

    public Observable<OOBTransactionInfo> getItemsClicksEvents() {
        return onClickSubject;
    }


    public void update(List<OOBTransactionInfo> newTransactionInfos) {
        // The diff must be computed against the old list before the field is replaced;
        // dispatchUpdatesTo then sends matching notifications, so going from 0 to 3 items yields a
        // single range insert of 3.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new TransactionsDiffCallBack(transactionInfos, newTransactionInfos));
        this.transactionInfos = newTransactionInfos;
        diffResult.dispatchUpdatesTo(this);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public TransactionAdapter.TransactionViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_oob_type_item_cdn, parent, false);
        return new TransactionViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {

        final OOBTransactionInfo oobTransactionInfo = transactionInfos.get(position);
        Context context = holder.transactionStartDate.getContext();

        String transactionDateWithPrefix = OOBHelper.formatAndTransformOutputDate(oobTransactionInfo.getTransactionDate());
        holder.transactionStartDate.setText(transactionDateWithPrefix);

        String operation = oobTransactionInfo.getTransactionTitle();
        // The operation title is placed into the oob_operation_text string resource, and the
        // result is run through OOBHelper.toHtmlText before display.
        String transactionOperationHtmlText = context.getString(R.string.oob_operation_text, operation);
        holder.transactionOperation.setText(OOBHelper.toHtmlText(transactionOperationHtmlText));

        String transactionEndDate = OOBHelper.formatTransactionEndText(oobTransactionInfo);

        holder.transactionEndDate.setText(transactionEndDate);

        // The listener is replaced on every bind so that a recycled holder emits the item for its
        // current position, not the one it showed before.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSubject.onNext(oobTransactionInfo);
            }
        });

    }
}
