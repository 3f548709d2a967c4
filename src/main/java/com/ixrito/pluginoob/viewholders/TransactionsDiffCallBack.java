/*
 * Lets DiffUtil compare two transaction lists. Items are matched by transaction id, and a matched
 * pair counts as unchanged only when OOBTransactionInfo.equals holds for it.
 */
package com.ixrito.pluginoob.viewholders;

import androidx.recyclerview.widget.DiffUtil;

import com.ixrito.pluginoob.models.OOBTransactionInfo;

import java.util.List;

public class TransactionsDiffCallBack extends DiffUtil.Callback {

    private List<OOBTransactionInfo> oldTransactions;
    private List<OOBTransactionInfo> newTransactions;

    public TransactionsDiffCallBack(List<OOBTransactionInfo> oldTransactions, List<OOBTransactionInfo> newTransactions) {
        this.oldTransactions = oldTransactions;
        this.newTransactions = newTransactions;
    }

    @Override
    public int getOldListSize() {
        return oldTransactions.size();
    }

    @Override
    public int getNewListSize() {
        return newTransactions.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // The old item's id must not be null, because equals is called on it.
        return oldTransactions.get(oldItemPosition).getTransactionId()
                .equals(newTransactions.get(newItemPosition).getTransactionId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // The result depends on how OOBTransactionInfo defines equals.
        return oldTransactions.get(oldItemPosition).equals(newTransactions.get(newItemPosition));
    }
}
