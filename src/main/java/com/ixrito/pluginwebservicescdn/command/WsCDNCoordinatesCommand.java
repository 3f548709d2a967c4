/*
 * Fetches coordinates data with the inherited GET flow, using the wsCoordinatesUrl path.
 */
package com.ixrito.pluginwebservicescdn.command;

import com.ixrito.pluginwebservicescdn.WebservicesCdnPlugin;

public class WsCDNCoordinatesCommand extends WsCDNBase {

	@Override
	protected String getWsPath() {
		return WebservicesCdnPlugin.getConfiguration("wsCoordinatesUrl");
	}
}
