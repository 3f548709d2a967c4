/*
 * A RelativeLayout that infers soft-keyboard changes from height changes while it is measured.
 * Before each measure it compares its current height with the height proposed by the parent: a
 * smaller proposal is reported as the keyboard appearing, a larger one as it disappearing, and an
 * equal one reports nothing.
 */
package com.teldatec.cdn.activity.etranger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.teldatec.cdn.activity.etranger.listener.MyRelativeLayoutListener;

public class MyRelativeLayout extends RelativeLayout {

    private MyRelativeLayoutListener listener;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyRelativeLayoutListener getListener() {
        return listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
        // getHeight is 0 before the first layout, so the first measure with a positive proposal
        // reports onKeyboardDisappear.
        final int actualHeight = getHeight();

        if (actualHeight > proposedHeight) {
            if (listener != null)
                listener.onKeyboardAppear(this);
        }else if(actualHeight < proposedHeight){
            if (listener != null)
                listener.onKeyboardDisappear(this);
        }

        // The listener is notified before the new size is applied, so getHeight() inside the
        // callback still returns the old height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

	public void setListener(MyRelativeLayoutListener listener) {
		this.listener = listener;
	}

}
