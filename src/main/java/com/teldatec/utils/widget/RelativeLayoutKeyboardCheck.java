/*
 * RelativeLayout that infers the soft keyboard state by comparing each proposed height from
 * measurement with its current height: shrinking means the keyboard appeared, growing means it
 * left. The result is kept in keyboardOpened and sent to one optional listener.
 */
package com.teldatec.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutKeyboardCheck extends RelativeLayout {
	
	public static interface KeyboardCheckListener{
		public void onKeyboardAppear(RelativeLayoutKeyboardCheck v);
		public void onKeyboardDisappear(RelativeLayoutKeyboardCheck v);
	}
	
	private boolean keyboardOpened = false;
	private KeyboardCheckListener listener;

	public RelativeLayoutKeyboardCheck(Context context) {
		super(context);
	}

	public RelativeLayoutKeyboardCheck(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public KeyboardCheckListener getListener() {
		return listener;
	}
	
	public boolean isKeyboardOpened() {
		return keyboardOpened;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);
		int oldHeight = getHeight();
		// Fires on each measure pass where the heights differ, including the first, when getHeight
		// is still 0 and any positive height reports onKeyboardDisappear.
		if(oldHeight > newHeight){
			keyboardOpened = true;
			if(listener != null)
				listener.onKeyboardAppear(this);
		}else if(oldHeight < newHeight){
			keyboardOpened = false;
			if(listener != null)
				listener.onKeyboardDisappear(this);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setListener(KeyboardCheckListener listener) {
		this.listener = listener;
	}

}
