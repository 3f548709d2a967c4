/*
 * Callbacks from a category row: one for its note button and one for deleting that note.
 */
package com.teldatec.cdn.activity.adapter.listener;

import com.teldatec.cdn.activity.frais.bean.Categorie;

public interface FraisCategoriesListAdapterListener {
	public void onClickBtNote(Categorie ligne);
    public void onClickBtDeleteNote(Categorie ligne);
}
