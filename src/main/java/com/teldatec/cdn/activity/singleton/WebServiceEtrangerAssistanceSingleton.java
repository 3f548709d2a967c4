/*
 * Fetches an assistance phone number from a web service and hands the response to a parser.
 * getNumber fills the "{wsBaseUrl}" placeholder in a resource URL with a configured base URL and
 * sends the request on a new thread. This class is also the listener, so the result comes back
 * through its own callbacks. Only a successful call whose message is "OK" is parsed; errors and
 * failures are just logged.
 */
package com.teldatec.cdn.activity.singleton;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.parser.EtrangerAssistanceParser;
import com.teldatec.cdn.activity.webservice.core.AbstractWebServiceEtrangerAssistance;
import com.teldatec.cdn.activity.webservice.core.OnWebServiceListener;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

import java.io.InputStream;

public class WebServiceEtrangerAssistanceSingleton extends AbstractWebServiceEtrangerAssistance implements
        OnWebServiceListener {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static WebServiceEtrangerAssistanceSingleton _instance = null;

    public static WebServiceEtrangerAssistanceSingleton getInstance() {
        if (_instance == null) {
            _instance = new WebServiceEtrangerAssistanceSingleton();
        }
        return _instance;
    }

    protected WebServiceSingleton.Listener listener;

    @Override
    public void callbackWebServiceError(final int pKey) {
        TeldatecLog.v("test", "WebServiceEtrangerAssistanceSingleton OnError getNumber");
        TeldatecLog.d("CDNWS", "message callbackWebServiceError : "+pKey);
    }

    @Override
    public void callbackWebServiceFail(final int pKey, final String pMessage, final int pCode) {
        TeldatecLog.v("test", "WebServiceEtrangerAssistanceSingleton onFail getNumber");
        TeldatecLog.d("CDNWS", "message callbackWebServiceFail : "+pMessage);
    }

    @Override
    public void callbackWebServiceSuccess(final int pKey, final String pMessage, final int pCode,
            final InputStream pBodyInputStream) {
        TeldatecLog.d("CDNWS", "message callbackWebServiceSuccess : "+pMessage);
        TeldatecLog.v("test", "WebServiceEtrangerAssistanceSingleton onSuccess getNumber");
        // Any other success message leaves the body unparsed. The parser's result is not kept
        // here.
        if ("OK".equals(pMessage)) {
            EtrangerAssistanceParser parser = new EtrangerAssistanceParser();
            parser.parse(pBodyInputStream);
        }
    }

    public void getNumber() {
        TeldatecLog.v("test", "WebServiceEtrangerAssistanceSingleton getNumber");
        // Requires MainActivity.currentContext to be set. replaceAll treats the configured value
        // as a replacement pattern, so a "$" or backslash in it is interpreted rather than copied.
        final String requestUrl = MainActivity.currentContext.getResources().getString(R.string.url_assistance_telephone).replaceAll(
                "\\{wsBaseUrl\\}", TeldatecFeaturesPlugin.getConfiguration("wsBaseUrl"));
        // Runs the request off the calling thread. A thrown exception is only logged as a warning,
        // and no callback follows.
        new Thread(new Runnable() {

            public void run() {
                try {
                    sendRequest(requestUrl, WebServiceEtrangerAssistanceSingleton.this);
                } catch (final Exception lE) {
                    TeldatecLog.w(lE);
                }
            }
        }).start();
    }

    public void setListener(WebServiceSingleton.Listener pListener) {
        listener = pListener;
    }

}
