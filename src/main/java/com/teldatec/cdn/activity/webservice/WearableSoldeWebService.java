/*
 * Fetches the account balance for the watch. getSolde prepares cookies and sends request 11 with
 * itself as listener. The success callback turns the reply into a JSON string and hands it to the
 * OnSoldeRequested owner. Error and fail callbacks both report hasError true with a null result.
 */
package com.teldatec.cdn.activity.webservice;

import android.content.Context;

import com.google.gson.Gson;
import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.singleton.CookieSingleton;
import com.teldatec.cdn.activity.wearable.SoldeList;
import com.teldatec.cdn.activity.wearable.WearService;
import com.teldatec.cdn.activity.webservice.core.AbstractWebService;
import com.teldatec.cdn.activity.webservice.core.OnWebServiceListener;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.InputStream;
import java.util.Scanner;

public class WearableSoldeWebService extends AbstractWebService implements OnWebServiceListener {

    private static final String TAG = "WearableSoldeWebService";

    /**
     * Static, so each new instance overwrites the Context that every instance sees.
     */
    public static Context context;
    private OnSoldeRequested onSoldeRequested;

    public WearableSoldeWebService(WearService activity) {
        super();
        onSoldeRequested = activity;
        context = activity.getContext();
    }

    @Override
    public void callbackWebServiceError(int requestId) {
        // WS KO
        CdnLog.d(TAG, "ERROR *********");
        onSoldeRequested.onSoldeRequested(true, null);

    }

    @Override
    public void callbackWebServiceFail(int requestId, String msgService, int codeService) {
        CdnLog.d(TAG, "FAIL ********* message " + msgService + " code " + Integer.toString(codeService));
        onSoldeRequested.onSoldeRequested(true, null);
    }

    @Override
    public void callbackWebServiceSuccess(int requestId, String response, int statusCode, InputStream inputStream) {

        // Only request 11, the one getSolde sends, is handled; a success for any other id gives no
        // callback at all.
        if (requestId == 11) {
            CdnLog.d(TAG, "Success");
            try {

                // read the whole stream into a single string
                Scanner s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                // next throws on an empty stream, which reaches the catch and is reported as an
                // error. CRLF pairs are stripped before SoldeList reads the text, and Gson then
                // turns the SoldeList into the JSON that is passed on.
                String result = s.next().replace("\r\n", "");

                SoldeList solde = new SoldeList(result);
                Gson gson = new Gson();
                String json = gson.toJson(solde);
                onSoldeRequested.onSoldeRequested(false, json);

            } catch (Exception e) {
                CdnLog.i(TAG, "erreur "+e);
                e.printStackTrace();
                onSoldeRequested.onSoldeRequested(true, null);
            }
        }
    }

    public boolean getSolde(String urlRequest) {

        MainActivity.addToLogs("WearableSoldeWebService getSolde");
        CdnLog.d(TAG, "getSolde");

        try {
            // initCookie runs first on every call, so each balance request rebuilds its cookies
            // from CookieSingleton before sending.
            initCookie();
            return sendRequest(urlRequest, this, 11);
        } catch (Exception e) {
            MainActivity.addToLogs("WearableSoldeWebService getSolde exception "+e.toString());
            TeldatecLog.w(e);
            return false;
        }
    }

    protected void initCookie() {
        CdnLog.d(TAG, "initCookie");
        CookieSingleton.getInstance().createSASCookie();
        CookieSingleton.getInstance().createSlotCookie();
        CookieSingleton.getInstance().createEncapCookie();
        CookieSingleton.getInstance().createUniqueIDCookie();
        CookieSingleton.getInstance().createVersionCookie();
        CookieSingleton.getInstance().loadJPC();
    }

    /**
     * Implemented by WearService. resultHTML carries the JSON from callbackWebServiceSuccess, or
     * null whenever hasError is true.
     */
    public interface OnSoldeRequested {
        public void onSoldeRequested(boolean hasError, String resultHTML);
    }

}
