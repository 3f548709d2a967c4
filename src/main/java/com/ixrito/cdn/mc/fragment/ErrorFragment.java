/*
 * Shows the controller's current error message and a retry button. A pre-draw listener keeps the
 * text current for as long as the view exists. Retry is passed to the hosting activity, which must
 * implement ErrorCallbacks, or the button does nothing. The listener is added in onCreateView and
 * removed in onDestroyView, so the two must stay paired.
 */
package com.ixrito.cdn.mc.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ixrito.cdn.mc.controller.DataController;
import com.ixrito.cdn.mc.listener.ErrorCallbacks;
import com.teldatec.cdn.activity.banquekolb.R;

/**
 * Error page: the DataController's last error, and a button that asks for the data again.
 */
public class ErrorFragment extends Fragment {

	private TextView messageView;
	private int shownMessage;

	/** The page stays in place while hidden, so its message is brought up to date before each drawing. */
	private final ViewTreeObserver.OnPreDrawListener messageUpdater = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			int message = DataController.getInstance().getErrorMessage();
			if (message != shownMessage) {
				shownMessage = message;
				messageView.setText(message);
			}
			// Returning true lets the frame be drawn; false would cancel it.
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.watch_fragment_error, container, false);
		messageView = (TextView) view.findViewById(R.id.watch_error_message);
		// A new view has no text yet, so the cached id is reset; the direct call below then sets
		// the text before the first frame for any message other than 0.
		shownMessage = 0;
		messageUpdater.onPreDraw();
		view.getViewTreeObserver().addOnPreDrawListener(messageUpdater);
		view.findViewById(R.id.watch_error_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof ErrorCallbacks) {
					((ErrorCallbacks) getActivity()).onLoadRequested();
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// Removed from the same view's observer it was added to, before the view is torn down, so
		// the listener does not outlive the view it writes to.
		getView().getViewTreeObserver().removeOnPreDrawListener(messageUpdater);
		super.onDestroyView();
	}
}
