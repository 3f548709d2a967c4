/*
 * Text view that scrolls its content upward at a fixed speed. A linear Scroller is installed as
 * the view's scroller; each layout pass that finds it idle starts a new run, and with continuous
 * scrolling on, the view polls itself through post until the run ends, then tells the listener.
 */
package com.teldatec.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class ScrollingTextView extends TextViewTypeface implements Runnable {

	private static final float DEFAULT_SPEED = 15.0f; // pixels per second

	private Scroller scroller;
	private float speed = DEFAULT_SPEED;
	private boolean continuousScrolling = true;

	private ScrollingTextViewListener scrollingTextViewlistener;

	public static interface ScrollingTextViewListener {
		public void onScrollDone(ScrollingTextView textView);
	}

	public ScrollingTextView(Context context) {
		super(context);
		setup(context);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (scroller.isFinished()) {
			scroll();
		}
	}

	private void scroll() {

		// restart the scroller from just below the visible area
		int offset = getHeight() - getPaddingBottom() - getPaddingTop();
		int time;
		int lineHeight = getLineHeight();
		int distance = offset + getLineCount() * lineHeight;

		// Duration is distance over speed, in milliseconds. With 100 px of inner height and 5
		// lines of 20 px, distance is 200 and at 15 px/s time is 13333 ms; the scroll goes from
		// y=-100 to y=100, so text enters from below and leaves at the top.
		time = (int) ((distance / speed) * 1000);

		scroller.startScroll(0, offset * -1, 0, distance, time);

		if (continuousScrolling) {
			post(this);
		}

	}

	@Override
	public void run() {
		if (scroller.isFinished()) {
			if (scrollingTextViewlistener != null) {
				scrollingTextViewlistener.onScrollDone(this);
			}
		} else {
			post(this);
		}
	}

	private void setup(Context context) {
		scroller = new Scroller(context, new LinearInterpolator());
		setScroller(scroller);
	}

	public void setContinuousScrolling(boolean continuousScrolling) {
		this.continuousScrolling = continuousScrolling;
	}

	public void setScrollingTextViewlistener(ScrollingTextViewListener scrollingTextViewlistener) {
		this.scrollingTextViewlistener = scrollingTextViewlistener;
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public boolean isContinuousScrolling() {
		return continuousScrolling;
	}

	public ScrollingTextViewListener getScrollingTextViewlistener() {
		return scrollingTextViewlistener;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getSpeed() {
		return speed;
	}

}
