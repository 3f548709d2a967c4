/*
 * Receives the page name chosen by a menu category click.
 */
package com.ixrito.plugindashboardcdn.carousel;

public interface OnMenuHomeListener {
    public void onClickMenuHomeButton(String idPage);
}
