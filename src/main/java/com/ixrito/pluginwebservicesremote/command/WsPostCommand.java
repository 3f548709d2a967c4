package com.ixrito.pluginwebservicesremote.command;

import com.ixrito.composer.coreapi.logger.CdnLog;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Command based on {@link WsCallCommand}, runs protocol Http request.
 * <p>
 * The following parameters are read:
 *
 * <ul>
 * <li><b>url</b>: target url</li>
 * <li><b>responseType</b>: response type desired from the target url (json, xml, csv, html)</li>
 * </ul>
 */
public class WsPostCommand extends WsCallCommand {

    private static final String TAG = "WsPostCommand";

    public WsPostCommand() {
        super();
    }

	@Override
    public boolean checkParameters() {
        // Defaults to post; encoding and timeouts are not read, so encoding stays null and
        // timeouts at 0.
        this.method = this.parameters.getString("method", "post");
        this.responseType = this.parameters.getString("responseType", PWR_RESPONSE_TYPE_JSON);
        try {
            // A missing or malformed url is the only condition that fails validation.
            this.url = new URL((String) this.parameters.get("url"));
            CdnLog.d(TAG,url.toString());
            return true;
        } catch (final MalformedURLException | NullPointerException e) {
            CdnLog.e(TAG, e.getMessage(), e);
            return false;
        }
    }
}
