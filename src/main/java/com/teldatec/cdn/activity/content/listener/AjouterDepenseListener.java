/*
 * Callbacks for clicks on a FraisDescZoneView element, the comment entry and TVA.
 */
package com.teldatec.cdn.activity.content.listener;

import com.teldatec.cdn.activity.frais.views.FraisDescZoneView;

public interface AjouterDepenseListener {
	void onClickElement(FraisDescZoneView element);

	void onClickCommentaire();

	void OnClickTVA();

}
