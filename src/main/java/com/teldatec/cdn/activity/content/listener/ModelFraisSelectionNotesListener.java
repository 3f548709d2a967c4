/*
 * Callback reporting a selected Note, its list position and an untyped extra value.
 */
package com.teldatec.cdn.activity.content.listener;

import com.teldatec.cdn.activity.frais.bean.Note;

public interface ModelFraisSelectionNotesListener {
	void onSelectElement(int position, Note note, Object extra);
}
