package com.ixrito.composer.coreapi.cookies;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that clears, persists and restores WebView cookies through shared
 * preferences.
 */
public class CookieStore {

    private static final String TAG = "CookieStore";
    private static final String COOKIE_JPC = "JPC_EAI";

    private static final String JPC_COOKIE = "jpc_cookie";
    private static final String COOKIE_STORE = "cookiestore";
    private static final String BASE_URL = "baseUrl";
    private static final String STORE_COOKIES = "storecookies";

    private static CookieStore sCookieStore;

    private SharedPreferences mSharedPreferences;

    /**
     * Private constructor used for singleton.
     */
    private CookieStore() {

        // The plugin context must be set before the first getInstance, or this throws.
        Application application = BasePlugin.getPluginContext().getApplication();
        mSharedPreferences = application.getSharedPreferences(COOKIE_STORE, Context.MODE_PRIVATE);

        CookieSyncManager.createInstance(application);
        SocleCookieManager cookieManager = new SocleCookieManager(null, CookiePolicy.ACCEPT_ALL);
        // Installs the manager as the JVM default, so HttpURLConnection cookie handling goes
        // through the WebView cookie manager.
        CookieManager.setDefault(cookieManager);
        CookieManager.setDefault(cookieManager);

        CdnLog.d(TAG, "** CookieStore initialized. ");
    }

    /**
     * Remove all cookies stored by webviews in the cookie store
     */
    private void cleanWebviewCookies() {
        CdnLog.d(TAG, "cleanWebviewCookies");
        // API 21 added the asynchronous remove methods; the older synchronous ones are used below
        // that level.
        if (Build.VERSION.SDK_INT >= 21) {
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            android.webkit.CookieManager.getInstance().removeSessionCookies(null);
        } else {
            android.webkit.CookieManager.getInstance().removeAllCookie();
            android.webkit.CookieManager.getInstance().removeSessionCookie();
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances and install the
     * default cookie manager twice.
     */
    public synchronized static CookieStore getInstance() {
        if (sCookieStore == null) {
            sCookieStore = new CookieStore();
        }
        return sCookieStore;
    }

    /**
     * Saves the JPC cookie found in the given cookie header in the shared preferences.
     * @param cookies the cookie header
     * @param url     the domain of the cookie
     */
    private void persistJPCCookie(String cookies, String url) {
        //Handle JPC cookies
        if (!TextUtils.isEmpty(cookies) && !TextUtils.isEmpty(url)) {
            // The JPC cookie is stored apart from the other cookies so it can be read back on its
            // own later.
            String jpcCookieValue = CookieHelper.getValueFromCookieHeaderByKey(cookies, COOKIE_JPC);
            if (!TextUtils.isEmpty(jpcCookieValue)) {
                HttpCookie httpCookie = new HttpCookie(COOKIE_JPC, jpcCookieValue);
                // The whole url string is used as the cookie domain.
                httpCookie.setDomain(url);
                mSharedPreferences.edit().putString(JPC_COOKIE, CookieHelper.toString(httpCookie)).apply();
            }
        }
    }

    /**
     * Method used to synchronize the cookies between the  webview and the cookie store
     */
    private synchronized void synchronizeCookies() {
        // From API 21 flush writes cookies to storage; below that level CookieSyncManager does the
        // same job.
        if (Build.VERSION.SDK_INT >= 21) {
            android.webkit.CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Adds cookies to the webview cookie store
     *
     * @param cookie the HttpCookie to add
     * @param url    the url for which the cookie must be applied
     */
    public void addWebviewCookie(HttpCookie cookie, String url) {
        CookieHelper.addWebviewCookie(cookie, url);
    }

    /**
     * Cleans the whole cookie store
     */
    public synchronized void clear() {
        cleanWebviewCookies();
        synchronizeCookies();

        if (mSharedPreferences != null) {
            // Only the stored cookie string is emptied; the base url and the JPC cookie stay in
            // preferences.
            mSharedPreferences.edit().putString(STORE_COOKIES, "").apply();
        }
    }

    /**
     * Remove the webview complete cookie store except the cookieNamesExcepted cookies
     *
     * @param baseUrl             url used to get the cookies excepted
     * @param cookieNamesExcepted cookie excepted, won't be removed. All others will be
     */
    public synchronized void clearExcept(String baseUrl, String... cookieNamesExcepted) {
        // With no names or no base url, nothing at all is cleared.
        if (cookieNamesExcepted == null || TextUtils.isEmpty(baseUrl)) {
            return;
        }

        // Get cookie excepted from CookieStore
        Map<String, HttpCookie> exceptedCookies = CookieHelper.getCookieAsMap(baseUrl);

        // Clear complete Webview Cookie Store
        clear();

        // Re-Add excepted cookies
        if (exceptedCookies != null && !exceptedCookies.isEmpty()) {
            for (String cookieExcepted : cookieNamesExcepted) {
                HttpCookie cookie = exceptedCookies.get(cookieExcepted);
                if (cookie != null) {
                    CookieHelper.addWebviewCookie(cookie, baseUrl);
                }
            }

            // Only the local map is emptied; the cookies just added back stay in place.
            exceptedCookies.clear();
        }
    }

    /**
     * Delete a cookie from the webviews
     *
     * @param cookieName name of the cookie
     * @param url        the url for which the cookie has to be expired
     */
    public synchronized void deleteCookie(String cookieName, String url) {
        if (TextUtils.isEmpty(cookieName) || TextUtils.isEmpty(url)) {
            CdnLog.d(TAG, "Invalid cookieName or url.");
            return;
        }

        // An empty value with a 1970 expiry makes the WebView drop the cookie.
        String cookieValue = String.format("%s=;expires=Thu, 1 Jan 1970 00:00:00 UTC", cookieName);

        android.webkit.CookieManager.getInstance().setCookie(url, cookieValue);
        CdnLog.d(TAG, "Removed cookie " + cookieName + " for url " + url);
    }

    /**
     * Retrieves the cookies saved in the shared preferences
     *
     * @return the saved cookies, or an empty list if there are none
     */
    public List<HttpCookie> getCookiesFromPrefs() {
        String baseUrl = mSharedPreferences.getString(BASE_URL, null);
        String cookiesPref = mSharedPreferences.getString(STORE_COOKIES, null);
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(cookiesPref)) {
            return Collections.emptyList();
        }

        // The stored header is split on "; " and each cookie is tied to the saved base url.
        List<HttpCookie> cookies = CookieHelper.cookieStringToHttpCookieList(cookiesPref, "; ", baseUrl);
        return (cookies != null && !cookies.isEmpty() ? cookies : Collections.<HttpCookie>emptyList());
    }

    /**
     * Loads the cookies stored in the SharedPref file
     *
     * @param url the url for which the cookie must be added
     */
    public void loadCookiesFromSharedPreferences(String url) {
        if (TextUtils.isEmpty(url)) {
            CdnLog.d(TAG, "You must provide a valid url.");
            return;
        }

        // getCookiesFromPrefs never returns null, so the null test here never triggers.
        List<HttpCookie> cookies = getCookiesFromPrefs();
        if (cookies != null && !cookies.isEmpty()) {
            CookieHelper.addWebviewCookies(cookies, url);
            CdnLog.d(TAG, "** loadCookiesFromSharedPreferences() - Loaded all cookies ");
        }
    }

    /**
     * Saves the cookies of a url in the share preferences
     *
     * @param url the url for which the cookies must be saved
     */
    public void persistCookies(String url) {
        if (TextUtils.isEmpty(url)) {
            CdnLog.d(TAG, "Null or empty url provided. The url must be a valide one.");
            return;
        }
        String cookies = CookieHelper.getCookies(url);
        // Two separate apply calls; each is written on its own, not as one atomic update.
        mSharedPreferences.edit().putString(STORE_COOKIES, cookies).apply();
        mSharedPreferences.edit().putString(BASE_URL, url).apply();
        CdnLog.d(TAG, "** Persisted cookies for url " + url);

        // Also handle JPC cookies
        persistJPCCookie(cookies, url);
    }

    /**
     * Synchronizes the webview cookies.
     * See synchronizeCookies() from this same class for more details
     */
    public synchronized void synchroniseCookieManagers() throws URISyntaxException {
        synchronizeCookies();
    }

}
