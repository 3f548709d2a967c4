/*
 * Callback that receives the expense of a clicked detail-list row.
 */
package com.teldatec.cdn.activity.adapter.listener;

import com.teldatec.cdn.activity.frais.bean.Depense;

public interface FraisDetailListNotesAdapterListener {
	public void onClickDepense(Depense depense);
}
