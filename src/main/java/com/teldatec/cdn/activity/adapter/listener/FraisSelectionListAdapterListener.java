/*
 * Callbacks that receive a row's Note, either to open it or to delete it.
 */
package com.teldatec.cdn.activity.adapter.listener;

import com.teldatec.cdn.activity.frais.bean.Note;

public interface FraisSelectionListAdapterListener {
	public void onClickBtNote(Note ligne);
	public void onDeleteNote(Note ligne);
}
