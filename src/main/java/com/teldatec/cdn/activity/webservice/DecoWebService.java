/*
 * Sends the logout request to URLSingleton's logout URL with request id 1, returning sendRequest's
 * result, or false after logging when it throws.
 */
package com.teldatec.cdn.activity.webservice;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.singleton.URLSingleton;
import com.teldatec.cdn.activity.webservice.core.AbstractWebService;
import com.teldatec.cdn.activity.webservice.core.OnWebServiceListener;

public class DecoWebService extends AbstractWebService {

    /**
     * déconnexion
     */
    public boolean deco(OnWebServiceListener listener) {
        String url = URLSingleton.getInstance().getUrlDeco();
        try {
            return sendRequest(url, listener, 1);
        } catch (Exception e) {
            TeldatecLog.w(e);
            return false;
        }
    }

}
