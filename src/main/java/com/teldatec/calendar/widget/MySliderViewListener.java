/*
 * Declares one callback, dsiplayView, which receives an int position.
 */
package com.teldatec.calendar.widget;

public interface MySliderViewListener {
	public void dsiplayView(int position);
}
