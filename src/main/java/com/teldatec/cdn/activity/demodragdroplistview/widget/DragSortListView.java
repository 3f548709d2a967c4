/*
 * Replaces ListView's own touch handling only while dragging is enabled. onTouchEvent records the
 * row under the down event in dragFrom, and on the up event passes that row and the row under the
 * finger to the DropListener. setDragEnabled and cancel events clear dragFrom, so after either of
 * them a drop needs a fresh down event.
 */
package com.teldatec.cdn.activity.demodragdroplistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List whose rows the user reorders by dragging: when dragging is enabled, a row pressed and
 * released over another row is dropped there, and the DropListener moves it in the data.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private boolean dragEnabled = true;
	/**
	 * Adapter position pressed at the last down event, INVALID_POSITION when no press is pending.
	 */
	private int dragFrom = INVALID_POSITION;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
		// Cleared here so that a press begun before the switch cannot produce a drop later.
		dragFrom = INVALID_POSITION;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragEnabled) {
			return super.onTouchEvent(ev);
		}
		// pointToPosition gives INVALID_POSITION when the point is over no row, for example below
		// the last item.
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragFrom = position;
				// Consuming the down event is what lets this view receive the matching up event.
				return true;
			case MotionEvent.ACTION_UP:
				// Pressing row 2 and releasing over row 5 calls drop(2, 5); releasing over row 2
				// again, or outside any row, calls nothing.
				if (dragFrom != INVALID_POSITION && position != INVALID_POSITION && position != dragFrom
						&& dropListener != null) {
					dropListener.drop(dragFrom, position);
				}
				dragFrom = INVALID_POSITION;
				return true;
			case MotionEvent.ACTION_CANCEL:
				dragFrom = INVALID_POSITION;
				return true;
			default:
				// Moves are consumed too, so the list does not scroll while a row is being
				// dragged.
				return true;
		}
	}
}
