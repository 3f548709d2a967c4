/*
 * Callback pair that MyRelativeLayout fires when the height proposed by its parent shrinks or
 * grows, passing itself.
 */
package com.teldatec.cdn.activity.etranger.listener;

import com.teldatec.cdn.activity.etranger.widget.MyRelativeLayout;

public interface MyRelativeLayoutListener {
	public void onKeyboardAppear(MyRelativeLayout rel);
	public void onKeyboardDisappear(MyRelativeLayout rel);
}
