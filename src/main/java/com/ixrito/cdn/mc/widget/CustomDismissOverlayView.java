/*
 * Overlay that starts hidden and appears through show(). Its centred button finishes the hosting
 * activity, and a tap anywhere else on the overlay hides it again.
 */
package com.ixrito.cdn.mc.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.teldatec.cdn.activity.banquekolb.R;

/**
 * Overlay shown on a long press: its button closes the screen, a tap beside it hides it again.
 */
public class CustomDismissOverlayView extends FrameLayout {

	public CustomDismissOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
		setBackgroundColor(getResources().getColor(R.color.watch_overlay));
		Button exit = new Button(context);
		exit.setText(R.string.watch_dismiss);
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});
		addView(exit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the button are handled by the button itself, so only taps beside it
				// reach this handler.
				setVisibility(GONE);
			}
		});
	}

	public void show() {
		setVisibility(VISIBLE);
		// Raised above its siblings so it covers the whole screen.
		bringToFront();
	}
}
