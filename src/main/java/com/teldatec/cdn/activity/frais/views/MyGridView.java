/*
 * Lets a GridView whose height is WRAP_CONTENT measure to the full height of its rows instead of a
 * limited height.
 */
package com.teldatec.cdn.activity.frais.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.teldatec.cdn.activity.TeldatecLog;

public class MyGridView extends GridView{
	public MyGridView(Context context){
	   super(context);
	}
	
	public MyGridView(Context context, AttributeSet attrs){
	   super(context, attrs);
	}
	
	public MyGridView(Context context, AttributeSet attrs, int defStyle){
	   super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    int newHeightSpec = heightMeasureSpec;
	    if (this.getLayoutParams().height == LayoutParams.WRAP_CONTENT)
	    {
	        // The bound is far above any real height but still fits in the size bits of a
	        // MeasureSpec; with AT_MOST, the grid measures all its rows up to it.
	        newHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    }
	    TeldatecLog.d("onmeasureGRIDVIEW", newHeightSpec+" (base : "+heightMeasureSpec+" )");
	    super.onMeasure(widthMeasureSpec, newHeightSpec);
	}
}
