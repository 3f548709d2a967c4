/*
 * Callback that receives the menu id of a tapped tab.
 */
package com.teldatec.cdn.activity.component.menuWeb;

public interface OnMenuWebListener {

    void onClickMenuWebButton(int idMenu);
}
