/*
 * Checks that the back end answers by requesting URLSingleton's alive URL with request id 9.
 * Returns sendRequest's result, or false when an exception is caught, with the exception logged to
 * MainActivity and TeldatecLog.
 */
package com.teldatec.cdn.activity.webservice;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.singleton.URLSingleton;
import com.teldatec.cdn.activity.webservice.core.AbstractWebService;
import com.teldatec.cdn.activity.webservice.core.OnWebServiceListener;

public class PingWebService extends AbstractWebService {
    public PingWebService() {

    }

    public boolean doPing(OnWebServiceListener listener) {

        MainActivity.addToLogs("PingWebService doPing");
        String urlRequest = URLSingleton.getInstance().getUrlAlive();
        MainActivity.addToLogs("PingWebService urlRequest "+urlRequest);
        try {
            return sendRequest(urlRequest, listener, 9);
        } catch (Exception e) {
            MainActivity.addToLogs("PingWebService doPing exception "+e.toString());
            TeldatecLog.w(e);
            return false;
        }
    }

}
