/*
 * Shared helpers for web service calls: converting between strings and streams, and a sendRequest
 * that makes one HTTP request accepting XML and reports the outcome to an OnWebServiceListener. On
 * a 200 response the listener gets the open response stream before the connection is disconnected,
 * so callers must read it inside the callback. An exception leads to a fail callback followed by
 * an error callback, while any other status code only returns false with no callback.
 */
package com.teldatec.cdn.activity.webservice.core;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Global class for webservices, reporting results through OnWebServiceListener
 */
public class AbstractWebServiceEtrangerAssistance
{

    /**
     * Service identifiers, though sendRequest always reports 0 as the webService argument.
     */
    public final static int WS_DECO = 1;

    public final static int WS_CONSEILLER = 2;

    public final static int WS_AGENCE = 3;

    public final static int WS_TAUX_IMMO = 4;

    public final static int WS_TAUX_PERSO = 5;

    /**
     * Used for both the connect and read timeouts, in milliseconds, so each phase may wait up to
     * 30 seconds.
     */
    protected static final int DELAY_TIME_OUT = 30000;

    protected InputStream convertToInputStream(String s)
    {
        // Encodes with the platform default charset, whereas convertToString decodes as UTF-8.
        return new ByteArrayInputStream(s.getBytes());
    }

    protected String convertToString(InputStream inputStreamData)
    {
        try
        {
            StringWriter w = new StringWriter();
            IOUtils.copy(inputStreamData, w, "UTF-8");
            return w.toString();
        }
        catch (final Exception ex)
        {
            TeldatecLog.w(ex);
            // Null tells the caller that reading or decoding failed.
            return null;
        }

    }

    protected boolean sendRequest(final String url, final OnWebServiceListener listener)
        throws Exception
    {
        MainActivity.addToLogs("AbstractWebServiceEtrangerAssistance sendRequest : url "+ url);
        HttpURLConnection urlConnection = null;
        try
        {
            urlConnection = (HttpURLConnection) (new URL(url)).openConnection();
            
            
            urlConnection.setConnectTimeout(DELAY_TIME_OUT);
            urlConnection.setReadTimeout(DELAY_TIME_OUT);
            
            // Send Post
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Accept", "application/xml");

            TeldatecLog.i("ws",
                "[AbstractWebServiceEtrangerAssistance]::sendRequest >>> CALL WS = " + url);
            urlConnection.connect();
            // Only exactly 200 counts as success; any other code, including other 2xx codes, takes
            // the false path.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                MainActivity.addToLogs("AbstractWebService HTTP_OK");
                InputStream io = urlConnection.getInputStream();
                listener.callbackWebServiceSuccess(0,
                    urlConnection.getResponseMessage(),
                    urlConnection.getResponseCode(), io);
                urlConnection.disconnect();
                return true;
            }

            else
            {
                MainActivity.addToLogs("AbstractWebService HTTP NOT ok");
                urlConnection.disconnect();
                return false;
            }

        }
        catch (final Exception e)
        {
            TeldatecLog.w(e);
            // The message may be null, and -1 is reported because no HTTP status was read.
            listener.callbackWebServiceFail(0, e.getMessage(), -1);
        }
        finally
        {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }

        // Reached only after an exception, so a failure fires the fail callback and then this one.
        listener.callbackWebServiceError(0);
        return false;
    }
}
