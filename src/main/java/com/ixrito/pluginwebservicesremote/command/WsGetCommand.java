package com.ixrito.pluginwebservicesremote.command;

import com.ixrito.composer.coreapi.logger.CdnLog;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Command based on {@link WsCallCommand}, runs protocol Http request.
 * <p>
 * The following parameters are read:
 * </p>
 * <ul>
 * <li><b>url</b>: target url</li>
 * <li><b>responseType</b>: response type desired from the target url (json, xml, csv, html)</li>
 * <li><b>encoding</b>: response encoding if type is csv</li>
 * </ul>
 */

public class WsGetCommand extends WsCallCommand {

	private static final String TAG = "WsGetCommand";

	public WsGetCommand() {
		super();
	}

	@Override
	public boolean checkParameters() {
		// Defaults the method to get but accepts any value; runAsPromise maps anything other than
		// "get" to POST.
		this.method = this.parameters.getString("method","get");
		this.responseType = this.parameters.getString("responseType", PWR_RESPONSE_TYPE_JSON);
		this.encoding = this.parameters.getString("encoding", PWR_ENCODING_UTF8);
		try {
			// Unlike the parent, the method is not validated and timeouts are left unset here, so
			// they stay at 0.
			this.url = new URL((String) this.parameters.get("url"));
			CdnLog.d(TAG,url.toString());
			return true;
		} catch (final MalformedURLException | NullPointerException e) {
			CdnLog.e(TAG, e.getMessage(), e);
			return false;
		}
	}
}
