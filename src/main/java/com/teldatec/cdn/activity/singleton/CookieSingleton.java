/*
 * Manages the app's WebView cookies through one shared CookieSingleton. The create methods each
 * build a "name=value;path=/;domain=...;" string and store it in the CookieManager, keyed by a URL
 * or domain read from URLSingleton; injectCookies runs all of them. getCookie reads values back by
 * splitting the manager's header string into pairs. startManage and stopManage set up and drop the
 * stored CookieManager and CookieSyncManager. updateSync pushes changes through the sync manager.
 * Session checks and token persistence read these cookies, and the unique id and JPC token are
 * also copied to files through FileManager.
 */
package com.teldatec.cdn.activity.singleton;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.fragment.app.Fragment;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.teldatec.cdn.activity.activity.SplashActivity;
import com.teldatec.cdn.activity.utils.FileManager;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class CookieSingleton {

	/**
	 * Created on the first getInstance call and kept for the process.
	 */
	private static CookieSingleton _instance;
	protected CookieManager cookieManager;
	protected CookieSyncManager cookieSync;
	protected String nameCookieVersion = "APP_VERSION";
	/**
	 * Sent as the APP_VERSION value by createVersionCookie.
	 */
	protected String valueCookieVersion = "1523";
	protected String nameCookieEncap = "PROVENANCE";
	protected String nameCookieSession = "JSESSIONID_MPT";
	protected String cookieUniqueID = "UTI_APP";
	protected String cookieJPC = "JPC_EAI";
	protected String nameCookieSlotSagaHml = "SLOT_SAGA_HML";
	protected String nameCookieSlotIdAss = "SLOTID_ASS_MPT";
	protected String nameCookieSlotIdHml = "SLOTID_HML_MPT";
	protected String nameCookieBetaTest = "DISABLE_BETA_TEST";
	protected String valueCookieEncap = "ENCAP";
	protected String nameCookieABDEAI = "ABD_EAI";
	protected String nameCookieSAS = "SAS";

	public static CookieSingleton getInstance() {
		if (_instance == null) {
			_instance = new CookieSingleton();
		}
		return _instance;
	}

	/**
	 * Keeps the result of the last isConnected call.
	 */
	protected boolean isConnected = false;

	/**
	 * Accepts only strings whose every character is a base-10 digit according to Character.digit.
	 * For example, "0042" passes, while "" and "-5" fail.
	 */
	private boolean isNumeric(final String val) {
		if (val.isEmpty()) {
			return false;
		} else {
			for (int i = 0; i < val.length(); i++) {
				if (Character.digit(val.charAt(i), 10) < 0) return false;
			}
			return true;
		}
	}

	/**
	 * getCookie returns "" when the cookie is absent, so an absent cookie and the literal "false"
	 * both give false; any other value gives true.
	 */
	public boolean checkABDEAICookie( String urlABDPresent) {

		String cookie = getCookie(urlABDPresent, nameCookieABDEAI);
        TeldatecLog.d("checkABDEAICookie", "cookie ABD_EAI : " + cookie);
		//check si le cookie est present et si il est false
		if("".equals(cookie) || "false".equals(cookie))return false;
		return true;
	}

	/**
	 * Builds the same string as the non-mention branch of createEncapCookie, but only returns it
	 * and stores nothing.
	 */
	public String constructEncapCookieString() {
		String cookiesString = nameCookieEncap + "=" + valueCookieEncap + ";";
		cookiesString += "path=/;";
		cookiesString += "domain=" + URLSingleton.getInstance().getEnvDom() + ";";

		return cookiesString;
	}

	public void createEncapCookie() {
		// Delegates with an empty URL; the branch taken depends on comparing it with
		// getUrlMention().
		createEncapCookie("" );
	}

	public void createSASCookie( ) {
		// Writes nothing unless URLSingleton's SAS_COOKIE flag is set.
		if (URLSingleton.getInstance().SAS_COOKIE) {

		String cookieString = nameCookieSAS + "=" + URLSingleton.getInstance().getSasValue() + ";";
		cookieString += "path=/;";
		cookieString += "domain=" + URLSingleton.getInstance().getEnvDom() + ";";

		getCookieManager().setCookie(URLSingleton.getInstance().getEnvDom(), cookieString);
		}
	}

	public void createSlotCookie() {
         // The flag chooses between DISABLE_BETA_TEST=true and DISABLE_BETA_TEST=false. In both
         // branches the "m-hml" environment also gets SLOT_SAGA_HML. The slot id cookies for
         // "m-hml" and "m-ass" are written only in the true branch.
         if(URLSingleton.getInstance().DISABLE_BETA_TEST){
             String cookieString = nameCookieBetaTest + "=true;";
             cookieString += "path=/;";
             cookieString += "domain=" + URLSingleton.getInstance().getEnvDom() + ";";

             getCookieManager().setCookie(URLSingleton.getInstance().getEnvDom(), cookieString);

             if ("m-hml".equals(URLSingleton.getInstance().getEnvironnement())){

                 String cookieStringSaga = nameCookieSlotSagaHml + "=" + URLSingleton.getInstance().getSlot() + ";";
                 cookieStringSaga += "path=/;";
                 cookieStringSaga += "domain=" + URLSingleton.getInstance().getEnvDom() + ";";

                 getCookieManager().setCookie(URLSingleton.getInstance().getEnvDom(), cookieStringSaga);

                 String cookieStringId = nameCookieSlotIdHml + "=" + URLSingleton.getInstance().getSlot() + ";";
                 cookieStringId += "path=/;";
                 cookieStringId += "domain=" + URLSingleton.getInstance().getEnvDom() + ";";

                 getCookieManager().setCookie(URLSingleton.getInstance().getEnvDom(), cookieStringId);
             } else if ("m-ass".equals(URLSingleton.getInstance().getEnvironnement())){
                 String cookieStringId = nameCookieSlotIdAss + "=" + URLSingleton.getInstance().getSlot() + ";";
                 cookieStringId += "path=/;";
                 cookieStringId += "domain=" + URLSingleton.getInstance().getEnvDom() + ";";
                 getCookieManager().setCookie(URLSingleton.getInstance().getEnvDom(), cookieStringId);
             }
         }else{
             String cookieString = nameCookieBetaTest + "=false;";
             cookieString += "path=/;";
             cookieString += "domain=" + URLSingleton.getInstance().getEnvDom() + ";";
             getCookieManager().setCookie(URLSingleton.getInstance().getEnvDom(), cookieString);

             if ("m-hml".equals(URLSingleton.getInstance().getEnvironnement())){

                 String cookieStringSaga = nameCookieSlotSagaHml + "=" + URLSingleton.getInstance().getSlot() + ";";
                 cookieStringSaga += "path=/;";
                 cookieStringSaga += "domain=" + URLSingleton.getInstance().getEnvDom() + ";";

                 getCookieManager().setCookie(URLSingleton.getInstance().getEnvDom(), cookieStringSaga);
                }
         }
	}

	public void createUniqueIDCookie() {
		//on creer l'id unique seulement s'il ne l'est pas deja
		if (getCookie(URLSingleton.getInstance().getEnvDom(), cookieUniqueID) == null || getCookie(URLSingleton.getInstance().getEnvDom(), cookieUniqueID).length() == 0) {

			String currentValue = "";

			// The id is kept in the "randomID" file so that the same value is reused after the
			// WebView cookies are cleared.
			currentValue = FileManager.readFile(BasePlugin.getPluginContext().getApplication(), "randomID");
            // When the stored id is missing or not numeric, a new one is written to the file and
            // used for the cookie below.
            if ("".equals(currentValue) || !isNumeric(currentValue)) {

				// Math.abs leaves Integer.MIN_VALUE negative. In that one case the saved
				// "-2147483648" fails isNumeric on the next read, and another id is generated.
				int newId = Math.abs(UUID.randomUUID().hashCode());
                FileManager.writeFile(BasePlugin.getPluginContext().getApplication(), "randomID", Integer.toString(newId));
                currentValue = Integer.toString(newId);
            }

			String cookieString = cookieUniqueID + "=" + currentValue + ";";

			// Unlike the other cookies, no domain attribute is added; the manager key alone places
			// it.
			cookieString += "lifetime=0;";
			cookieString += "path=/;";

			// The secure attribute is added only when URLSingleton's COOKIE_SECURED flag is set.
			if(URLSingleton.getInstance().COOKIE_SECURED) cookieString += "secure=true;";

            cookieString += "httponly;";

			getCookieManager().setCookie(URLSingleton.getInstance().getEnvDom(), cookieString);			//ajout de cookie via cookieManager.setCookie
            MainActivity.addToLogs("generation of " + cookieUniqueID + " : " + cookieString + "    /// added to url : " + URLSingleton.getInstance().getEnvDom());

			updateSync();

		} else {
            MainActivity.addToLogs("we already have a " + cookieUniqueID + " : " + getCookie(URLSingleton.getInstance().getEnvDom(), cookieUniqueID).toString());
		}
	}

	public void createVersionCookie() {
		String cookieString = nameCookieVersion + "=" + valueCookieVersion + ";";
		cookieString += "path=/;";
		cookieString += "domain=" + URLSingleton.getInstance().getEnvDom() + ";";

		getCookieManager().setCookie(URLSingleton.getInstance().getEnvDom(), cookieString);
	}

	protected String getAllCookies(String url) {
		return getCookieManager().getCookie(url);
	}

	protected String getCookie(String url, String cookieKeyname) {
		String rawCookies = getAllCookies(url);
		TeldatecLog.d("getCookie", "cookies for url " + url + "   // " + rawCookies);
		// The contains test is only a quick filter; a name that merely contains the key still
		// yields "" from getValueByKey. Example: "A=1; UTI_APP=42" with key "UTI_APP" gives "42".
		return (rawCookies != null && rawCookies.contains(cookieKeyname)) ? getValueByKey(rawCookies, cookieKeyname) : "";
	}

	/**
	 * Prefers the manager stored by startManage and otherwise uses the global CookieManager.
	 * Cookie acceptance is switched on at every call.
	 */
	protected CookieManager getCookieManager() {
		CookieManager manager = cookieManager;
		if (manager == null) manager = CookieManager.getInstance();
		//autorise les cookies
		manager.setAcceptCookie(true);
		return manager;
	}

	public Cookie getCookieSession() {
		String valueCookie = getCookie(URLSingleton.getInstance().getUrlCompte(), nameCookieSession);
		// Gives null when the session cookie is absent on getUrlCompte(), so callers must check
		// before use.
		return !"".equals(valueCookie) ? new BasicClientCookie(nameCookieSession, valueCookie) : null;
	}

	/**
	 * Looks first at the stored field, then at the MainActivity fragment's context, then at
	 * SplashActivity's context. A manager created here is not stored in cookieSync, and the method
	 * returns null when none of the three is available.
	 */
	protected CookieSyncManager getCookieSyncManager() {
		CookieSyncManager syncManager = cookieSync;
		if (syncManager == null) {
			Fragment mainFragment = MainActivity.currentContext;
			if (mainFragment != null) {
				syncManager = CookieSyncManager.createInstance(mainFragment.getContext());
				syncManager.startSync();
				return syncManager;
			}
		}
		if (syncManager == null && SplashActivity.currentContext != null) {
			syncManager = CookieSyncManager.createInstance(SplashActivity.currentContext);
			syncManager.startSync();
		}

		return syncManager;
	}

	public String getCookies() {
		String url = URLSingleton.getInstance().getUrlCompte();
		return getCookieManager().getCookie(url);
	}

	//permet d'obtenir tout les cookies et de les tracer
	public String getCookiesString() {
		//get all cookies associated to this url
		String url = URLSingleton.getInstance().getEnvDom();
		String cookiesString = getCookieManager().getCookie(url);
		// When the cookie string is empty, the session cookie is appended if one exists. A null
		// cookie string is treated as empty.
		if (cookiesString == null) cookiesString = "";
		Cookie sessionCookie = getInstance().getCookieSession();
		// A non-empty string gets a trailing "; " appended, so "A=1" becomes "A=1; ". An empty
		// string becomes "JSESSIONID_MPT=value" or stays "".
		cookiesString += cookiesString.length() > 0 ? "; " : (sessionCookie != null ? sessionCookie.getName() + "=" + sessionCookie.getValue() : "");//on met un identifiant de session si aucun cookie n'est present
		MainActivity.addToLogs("get all cookies string : " + cookiesString);
		return cookiesString;
	}

	protected String getValueByKey(String input, String keySearched) {
		String s = "";

		if (input != null) {
			// Pairs are split only on "; " with the space; "A=1;B=2" stays one pair whose value is
			// "1;B=2".
			String[] extendedcookievalues = input.split("; ");

			for (String i : extendedcookievalues) {
				// only the first '=' separates the key, the value may contain more
				String[] resultats = i.split("=", 2);
				if (resultats.length >= 2) {
					if (keySearched.equals(resultats[0])) {
						// With the limit of 2 this loop runs once per pair, but a repeated key
						// adds each match: "K=a; K=b" gives "ab".
						for (int l = 1; l < resultats.length; l++)
							s += resultats[l];
					}
				}
			}
		}

		return s;
	}

	/**
	 * Runs every cookie writer in this order; only createUniqueIDCookie calls updateSync.
	 */
	public void injectCookies() {
		createSASCookie();
		createSlotCookie();
		createEncapCookie();
		createUniqueIDCookie();
		createVersionCookie();
	}

	public boolean isConnected(String currentUrl, boolean urlIsCheckable) {
		// The URL counts as valid if it lacks URLSingleton's not-connected key, or if the caller
		// passes urlIsCheckable. Connection also needs a non-empty session cookie for that URL.
		boolean validURL = !currentUrl.contains(URLSingleton.getInstance().getUrlKeyNotConnected()) || urlIsCheckable;
		String cookie = getCookie(currentUrl, nameCookieSession);

        TeldatecLog.d("checkIsCookieSession", "cookie session : " + cookie);
		boolean validCookie = !"".equals(cookie);

		TeldatecLog.d("isConnected", "validURL " + validURL);
		TeldatecLog.d("isConnected", "validCookie " + validCookie);

		isConnected = validURL && validCookie;

		return isConnected;
	}

	public void loadJPC(){
		// Restores the string that updateToken saved under the env domain; a missing or empty file
		// leaves the cookies unchanged.
		String cookieJPCLocal = FileManager.readFile(BasePlugin.getPluginContext().getApplication(), cookieJPC);
		if (cookieJPCLocal != null && cookieJPCLocal.length() > 0) getCookieManager().setCookie(URLSingleton.getInstance().getEnvDom(), cookieJPCLocal);
	}

	public void printCookies() {
		String urlCompte = URLSingleton.getInstance().getUrlCompte();
		// Syncs first, then sends a GET with a separate DefaultHttpClient. That client keeps its
		// own cookie store, so the first trace shows only the cookies the server returns to this
		// request, and the second shows the WebView cookies.
		getCookieSyncManager().sync();
		BasicHttpParams cookieStore = new BasicHttpParams();
		DefaultHttpClient httpClient = new DefaultHttpClient(cookieStore);
		HttpGet httpget = new HttpGet(urlCompte);
		httpClient.getParams().setParameter("http.protocol.cookie-policy", "compatibility");
		try {
			httpClient.execute(httpget);
			MainActivity.trace("printCookies >>> cookies = " + httpClient.getCookieStore().getCookies());
		} catch (Exception e) {
            TeldatecLog.w(e);
		}

		MainActivity.trace("printCookies >>> urlCompte = " + urlCompte + " cookies = " + getCookieManager().getCookie(urlCompte));
	}

	public void removeABDEAICookie(){

		// Overwrites the cookie with an empty value on getUrlCompte(), syncs, and then resets the
		// ABD status in StateAppSingleton.
		getCookieManager().setCookie(URLSingleton.getInstance().getUrlCompte(), nameCookieABDEAI + "=;");
		updateSync();
		StateAppSingleton.getInstance().setABDStatus(false);

	}

	public void removeSessionCookie() {
		try {
            TeldatecLog.d("", "cookies before remove session");
			traceAllCookies();

            CdnLog.d("TeldatecCookieSingleton", "cleanWebviewCookies");
            // Removes the cookies that have no expiry from the WebView store; the traces before
            // and after show the effect.
            getCookieManager().removeSessionCookie();

            TeldatecLog.d("", "cookies after remove session");
            traceAllCookies();

            traceAllCookies();

			updateSync();
		} catch (Exception e) {
            TeldatecLog.w(e);
		}
	}

	public void startManage(Context context) {
		// Does nothing once both managers are set, so repeated calls are harmless.
		if (cookieSync != null && cookieManager != null) return;

		cookieSync = CookieSyncManager.createInstance(context);
		startSync();

		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
	}

	public void startSync() {
		getCookieSyncManager().startSync();
	}

	public void stopManage(Context context) {
		// Clearing the fields makes later calls fall back to CookieManager.getInstance() and to
		// the activity contexts in getCookieSyncManager.
		getCookieSyncManager().stopSync();
		cookieSync = null;
		cookieManager = null;
	}

	public void stopSync() {
		getCookieSyncManager().stopSync();
	}

	public void traceAllCookies() {

		String url = URLSingleton.getInstance().getUrlCompte();
		String cookie = getCookieManager().getCookie(url);

		// When the URL has no cookies, a readable placeholder is logged instead of null.
		if (cookie == null) cookie = "aucun cookie d\u00e9tect\u00e9 sur l'url = " + url;
		TeldatecLog.i("cookie", cookie);
        MainActivity.addToLogs("trace all cookies : " + cookie);
	}

	public void updateSync() {
		getCookieSyncManager().sync();
	}

	public void updateToken() {
        try {
            // The JPC_EAI value is saved to a file of the same name so loadJPC can put it back
            // later; empty values are not written and failures are only logged.
            String jetonToSave = getCookie(URLSingleton.getInstance().getEnvDom(), cookieJPC);
            if (jetonToSave != null && jetonToSave.length() > 0)
                FileManager.writeFile(BasePlugin.getPluginContext().getApplication(), cookieJPC, jetonToSave);
        } catch (Exception e) {
            TeldatecLog.w(e);
        }
	}

    public void createEncapCookie(String urlCookie) {
        String cookieString = nameCookieEncap + "=" + valueCookieEncap + ";";
        cookieString += "path=/;";

        // For the mention URL, the cookie's domain and the manager key are that URL's host; for
        // any other URL, the env domain is used.
        if( urlCookie.equals( URLSingleton.getInstance().getUrlMention() ) ) {

            URL url = null;
            try {
                url = new URL( URLSingleton.getInstance().getUrlMention() );
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if( url != null ) {

                cookieString += "domain=" + url.getHost() + ";";
            }

            getCookieManager().setCookie( url.getHost(), cookieString);

        } else {
            cookieString += "domain=" + URLSingleton.getInstance().getEnvDom() + ";";
            getCookieManager().setCookie(URLSingleton.getInstance().getEnvDom(), cookieString);
        }
    }
}
