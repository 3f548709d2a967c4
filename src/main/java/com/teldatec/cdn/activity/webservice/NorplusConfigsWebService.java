/*
 * Loads remote configuration from the URL held in MyProperties, sending it with request id 8 so
 * the listener can recognise the reply.
 */
package com.teldatec.cdn.activity.webservice;

import android.text.TextUtils;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.utils.MyProperties;
import com.teldatec.cdn.activity.webservice.core.AbstractWebService;
import com.teldatec.cdn.activity.webservice.core.OnWebServiceListener;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

public class NorplusConfigsWebService extends AbstractWebService {

    public boolean getConfigs(OnWebServiceListener listener) {
        String url = MyProperties.getInstance().getUrlNorplusConfig();
        // A null or empty URL returns false without sending. Otherwise every {wsBaseUrl} is
        // replaced, so "{wsBaseUrl}/configs" becomes the configured base followed by /configs.
        if(!TextUtils.isEmpty(url)){
            // Remplacement du placeholder wsBaseUrl
            url = url.replaceAll("\\{wsBaseUrl\\}", TeldatecFeaturesPlugin.getConfiguration("wsBaseUrl"));
            try {
                TeldatecLog.i("NORPLUS_CONFIGS", "send Request");
                return sendRequest(url, listener, 8);
            } catch (Exception e) {
                TeldatecLog.w(e);
            }
        }
        return false;
    }
}
