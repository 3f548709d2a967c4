package com.ixrito.cdn.mc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that counts as focused, so that its marquee scrolls without a focus.
 */
public class AlwaysFocusedTextView extends TextView {

	public AlwaysFocusedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		// Always true, so a marquee keeps scrolling even while another view holds the focus.
		return true;
	}
}
