/*
 * Callback through which an implementer receives an Ambassade that was clicked.
 */
package com.teldatec.cdn.activity.etranger.listener;

import com.teldatec.cdn.activity.etranger.bean.Ambassade;

public interface AmbassadeInterface {
	public void onClickAmbassade(Ambassade ambassade);
}
