/*
 * Sends HTTP GET requests for numbered web-service calls and reports the outcome to an
 * OnWebServiceListener. The short sendRequest reads any WebView cookies stored for the URL and
 * starts the full sendRequest at redirect depth zero. The full method sets timeouts and headers,
 * connects, and calls back success on 200. On 301 or 302 it calls itself with the new location,
 * and it calls back failure on any other status or exception. Two helpers convert between strings
 * and streams for subclasses.
 */
package com.teldatec.cdn.activity.webservice.core;

import android.annotation.SuppressLint;
import android.webkit.CookieManager;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.singleton.StateAppSingleton;
import com.teldatec.cdn.activity.singleton.URLSingleton;
import org.apache.commons.io.IOUtils;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Global class for webservices, reporting results through OnWebServiceListener
 */
public class AbstractWebService {

	/**
	 * Call identifiers passed back to the listener. WS_WEARABLE_SOLDE also switches the request to
	 * JSON headers, and WS_CONSEILLER marks an error profile on failure.
	 */
	public final static int WS_DECO = 1;
	public final static int WS_CONSEILLER = 2;
	public final static int WS_AGENCE = 3;
	public final static int WS_TAUX_IMMO = 4;
	public final static int WS_TAUX_PERSO = 5;
	public final static int WS_TAUX_EPARGNE = 6;
	public final static int WS_LOAD_URL_EPARGNE = 7;
	public final static int WS_NORPLUS = 8;
	public final static int WS_PING = 9;
	public final static int WS_CEP = 10;
	public final static int WS_WEARABLE_SOLDE = 11;

	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	protected static final int DELAY_TIME_OUT = 30000;

	/**
	 * getBytes() without a charset encodes with the platform default, while convertToString always
	 * decodes as UTF-8.
	 */
	protected InputStream convertToInputStream(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	/**
	 * Returns null instead of throwing when copying fails, so callers must check for null.
	 */
	protected String convertToString(InputStream inputStreamData) {
		try {
			StringWriter w = new StringWriter();
			IOUtils.copy(inputStreamData, w, "UTF-8");
			return w.toString();
		} catch (Exception ex) {
			TeldatecLog.w(ex);
			return null;
		}

	}

	/**
	 * The cookie is taken once here and reused unchanged for every redirect hop.
	 */
	protected boolean sendRequest(final String url, OnWebServiceListener listener, int webService) throws Exception {
		if (CookieManager.getInstance().getCookie(url) != null){
			return sendRequest(url, listener,webService, 0, CookieManager.getInstance().getCookie(url));
		}else{
			return sendRequest(url, listener,webService, 0, null);
		}
	}

	/**
	 * Because the check is nbApparition < MAX_REDIRECT, at most ten redirects are followed: the
	 * call at depth 10 treats a 301 or 302 as a failure.
	 */
	static final int MAX_REDIRECT = 10;

	/**
	 * nbApparition is the number of redirects already followed. Returns true only when a 200
	 * reaches callbackWebServiceSuccess.
	 */
	@SuppressLint("NewApi")
	protected boolean sendRequest(final String url, OnWebServiceListener listener, int webService, int nbApparition,String cookies)
			throws Exception {

		MainActivity.addToLogs("AbstractWebService sendRequest " + webService + " : " + "url " + url);
		MainActivity.addToLogs("AbstractWebService initialisation");

		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) (new URL(url)).openConnection();

			if(URLSingleton.getInstance().ACCEPT_ALL_CERTIF ){

				MainActivity.trace("sendRequest >>> add allow certif");

				// For a plain http URL the HttpsURLConnection cast throws, the inner catch logs
				// it, and the request proceeds without a custom socket factory.
				try {
					((HttpsURLConnection) urlConnection)
							.setHostnameVerifier(new HostnameVerifier() {
								@Override
								public boolean verify(String hostname,
										SSLSession session) {
									TeldatecLog.d("CERTIFY", "default host check");
									return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
								}
							});

					// A null KeyStore loads the platform's default trust store. The wrapper below
					// delegates every check to its first trust manager.
					TrustManagerFactory platformTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					platformTrust.init((KeyStore) null);
					final X509TrustManager platformTrustManager = (X509TrustManager) platformTrust.getTrustManagers()[0];
					SSLContext sslcontext = SSLContext.getInstance("TLS");
					sslcontext.init(null,
							new X509TrustManager[] { new X509TrustManager() {
								public void checkClientTrusted(
										X509Certificate[] arg0, String arg1)
										throws CertificateException {
									platformTrustManager.checkClientTrusted(arg0, arg1);
								}

								public void checkServerTrusted(
										X509Certificate[] arg0, String arg1)
										throws CertificateException {
									platformTrustManager.checkServerTrusted(arg0, arg1);
								}

								public X509Certificate[] getAcceptedIssuers() {
									return platformTrustManager.getAcceptedIssuers();
								}
							} }, new SecureRandom());

					((HttpsURLConnection) urlConnection)
							.setSSLSocketFactory(sslcontext.getSocketFactory());
				} catch (Exception ex) {
					TeldatecLog.w(ex);
				}
			}

			urlConnection.setConnectTimeout(DELAY_TIME_OUT);
			urlConnection.setReadTimeout(DELAY_TIME_OUT);

			// JSON Accept and Content-Type go only with WS_WEARABLE_SOLDE; every other call asks
			// for XML.
			if (webService == WS_WEARABLE_SOLDE ){
				urlConnection.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
			} else {
				urlConnection.setRequestProperty("Accept", "application/xml");
			}

			if (webService == WS_WEARABLE_SOLDE ){
				urlConnection.setRequestProperty("Content-Type", "application/json");
			}

			// Redirects are handled below so that the cookie header is re-sent and the hop count
			// is enforced.
			urlConnection.setInstanceFollowRedirects(false);
			if (cookies != null ){
				urlConnection.setRequestProperty("Cookie", cookies);

			}

			CdnLog.d("ws", "[AbstractWebService]::sendRequest >>> CALL WS (id= " + webService + ") = " + url);
			CdnLog.d("ws", "request properties : " + urlConnection.getRequestProperties().keySet().toString());
			// Logs only whether a cookie exists, not its value.
			CdnLog.d("ws", "cookies : " + (CookieManager.getInstance().getCookie(url) != null));
			urlConnection.connect();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				MainActivity.addToLogs("AbstractWebService HTTP_OK");
				InputStream io = urlConnection.getInputStream();
				listener.callbackWebServiceSuccess(webService, urlConnection.getResponseMessage(), urlConnection.getResponseCode(), io);
				// The stream is only valid during the callback, since the connection is closed
				// once it returns.
				urlConnection.disconnect();
				return true;
			}

			else if ((urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP))
					&& nbApparition < MAX_REDIRECT) {

				// Example: with nbApparition 2 and a 302 carrying Location "/next", the absolute
				// parse fails. The URL is rebuilt from the current protocol and host, and the
				// method recurses at depth 3.
				URL location = null;

				TeldatecLog.i("location : " + urlConnection.getHeaderField("Location"));
				try {
					location = new URL(urlConnection.getHeaderField("Location"));
				} catch (MalformedURLException e1) {
					TeldatecLog.w(e1);
					// la Location peut etre une url relative
					try {
						URL urlP = new URL(url);
						// This three-argument URL constructor sets no port, so a port in the
						// original URL is not carried over.
						location = new URL(urlP.getProtocol(), urlP.getHost(), urlConnection.getHeaderField("Location"));
					} catch (MalformedURLException e2) {
						TeldatecLog.w(e2);

					}
				}

				urlConnection.disconnect();

				if (location != null) {
					// On essaye le sendRequest avec la nouvelle location
					return sendRequest(location.toString(), listener, webService, (nbApparition+1), cookies);
				}

				MainActivity.addToLogs("AbstractWebService HTTP NOT ok");

				// Records error profile 3 in the app state singleton before the failure callback.
				if (webService == WS_CONSEILLER) {
					StateAppSingleton.getInstance().setErrorProfil(3);
				}
				listener.callbackWebServiceFail(webService, urlConnection.getResponseMessage(), urlConnection.getResponseCode());
				return false;

			} else {
				MainActivity.addToLogs("AbstractWebService HTTP NOT ok");

				if (webService == WS_CONSEILLER) {
					StateAppSingleton.getInstance().setErrorProfil(3);
				}
				listener.callbackWebServiceFail(webService, urlConnection.getResponseMessage(), urlConnection.getResponseCode());
				urlConnection.disconnect();
				return false;
			}

		} catch (Exception e) {
			// Any exception in the try block, including one thrown from a listener callback,
			// reports failure with code -1. Execution then falls through to the error callback as
			// well.
			TeldatecLog.w(e);
			listener.callbackWebServiceFail(webService, e.getMessage(), -1);
		} finally {
			// Runs on every path, including after the returns above, so the connection is always
			// released.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// Reached only through the exception path, after callbackWebServiceFail has already been
		// called.
		listener.callbackWebServiceError(webService);
		return false;
	}

}
