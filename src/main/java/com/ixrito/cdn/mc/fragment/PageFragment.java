/*
 * Shows one pager page built from a title, value, detail and action code. The values are kept in
 * the fragment's arguments, so a page the framework recreates shows the same content. A click
 * sends the action to the DataController.
 */
package com.ixrito.cdn.mc.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixrito.cdn.mc.controller.DataController;
import com.teldatec.cdn.activity.banquekolb.R;

/**
 * One page of a pager: a title, a value, a detail and, on some pages, a button that asks the phone
 * for something.
 */
public class PageFragment extends Fragment {

	/**
	 * ACTION_NONE is also what getInt returns when "action" is missing, so such a page has no
	 * button.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_DISTS = 1;
	public static final int ACTION_CALL_ADVISOR = 2;
	public static final int ACTION_CALL_PATRIMONY_ADVISOR = 3;

	public static PageFragment newInstance(String title, String value, String detail, int action) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("value", value);
		args.putString("detail", detail);
		args.putInt("action", action);
		PageFragment fragment = new PageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.watch_fragment_page, container, false);
		Bundle args = getArguments();
		((TextView) view.findViewById(R.id.watch_page_title)).setText(args.getString("title"));
		((TextView) view.findViewById(R.id.watch_page_value)).setText(args.getString("value"));
		((TextView) view.findViewById(R.id.watch_page_detail)).setText(args.getString("detail"));
		final int action = args.getInt("action");
		Button button = (Button) view.findViewById(R.id.watch_page_action);
		if (action == ACTION_NONE) {
			button.setVisibility(View.GONE);
		} else {
			// Any code other than ACTION_NONE and ACTION_DISTS gets the call label.
			button.setText(action == ACTION_DISTS ? R.string.watch_search : R.string.watch_call);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (action == ACTION_DISTS) {
						DataController.getInstance().fetchDists();
					} else {
						// Only ACTION_CALL_PATRIMONY_ADVISOR passes true. ACTION_CALL_ADVISOR and
						// any unknown code call the regular advisor: action 3 gives
						// callAdvisor(true), action 2 gives callAdvisor(false).
						DataController.getInstance().callAdvisor(action == ACTION_CALL_PATRIMONY_ADVISOR);
					}
				}
			});
		}
		return view;
	}
}
