package com.teldatec.cdn.activity.component.menuHome;

/**
 * Receives the navigation code of the tapped home menu item.
 */
public interface OnMenuHomeListener {
	/*
	 * Permet de redirigier directements vers l'activités.
	 */
	void onClickMenuHomeButton(int idButton);
}
