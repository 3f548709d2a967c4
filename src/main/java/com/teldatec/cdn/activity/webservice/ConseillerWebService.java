/*
 * Requests the advisor profile at URLSingleton's profile URL with request id 2, which the
 * listener's callbacks receive to tell this reply from others. Returns sendRequest's result. Any
 * exception is written to MainActivity's logs and to TeldatecLog and turned into false.
 */
package com.teldatec.cdn.activity.webservice;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.singleton.URLSingleton;
import com.teldatec.cdn.activity.webservice.core.AbstractWebService;
import com.teldatec.cdn.activity.webservice.core.OnWebServiceListener;

public class ConseillerWebService extends AbstractWebService {

    /**
     * Profil conseiller
     */
    public boolean getConseiller(OnWebServiceListener listener) {
        MainActivity.addToLogs("ConseillerWebService getConseiller");
        String urlRequest = URLSingleton.getInstance().getUrlProfil();
        MainActivity.addToLogs("ConseillerWebService urlRequest "+urlRequest);
        try {
            return sendRequest(urlRequest, listener, 2);
        } catch (Exception e) {
            MainActivity.addToLogs("ConseillerWebService getConseiller exception "+e.toString());
            TeldatecLog.w(e);
            return false;
        }
    }

}
