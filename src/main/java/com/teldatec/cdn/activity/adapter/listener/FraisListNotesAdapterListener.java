/*
 * Callbacks that receive a list of expenses when a checkbox is clicked, or a single expense when
 * its category is clicked.
 */
package com.teldatec.cdn.activity.adapter.listener;

import com.teldatec.cdn.activity.frais.bean.DepenseNotesDetail;

import java.util.List;

public interface FraisListNotesAdapterListener {
	public void onClickCheckbox(List<DepenseNotesDetail> depenses);
    public void onClickCategorie(DepenseNotesDetail dp);
}
