/*
 * Callback that receives the day cell released inside the displayed month.
 */
package com.teldatec.cdn.activity.frais.adapter;

import com.teldatec.calendar.Cell;

public interface CalendarAdapterListener {
    void clickOnCell(Cell cell);
}
