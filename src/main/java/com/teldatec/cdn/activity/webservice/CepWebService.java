/*
 * Requests the advisor data at URLSingleton's CEP URL through AbstractWebService with request id
 * 10, which the listener uses to tell this reply apart. Returns sendRequest's result, or false
 * when building or sending throws. Its log lines carry the ConseillerWebService labels.
 */
package com.teldatec.cdn.activity.webservice;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.singleton.URLSingleton;
import com.teldatec.cdn.activity.webservice.core.AbstractWebService;
import com.teldatec.cdn.activity.webservice.core.OnWebServiceListener;

public class CepWebService extends AbstractWebService {

        /**
         * appel CEP
         */
        public boolean getCep(OnWebServiceListener listener) {
            MainActivity.addToLogs("ConseillerWebService getConseiller");
            String urlRequest = URLSingleton.getInstance().getUrlCep();
            MainActivity.addToLogs("ConseillerWebService urlRequest "+urlRequest);
            try {
                return sendRequest(urlRequest, listener, 10);
            } catch (Exception e) {
                MainActivity.addToLogs("ConseillerWebService getConseiller exception "+e.toString());
                TeldatecLog.w(e);
                return false;
            }
        }



}
