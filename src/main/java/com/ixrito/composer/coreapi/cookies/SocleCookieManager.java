/*
 * Java networking cookie handler that reads request cookies from the WebView cookie manager and
 * copies response cookies into both its own in-memory store and the WebView. Outgoing requests
 * carry whatever cookies the WebView holds for the URL. Incoming Set-Cookie and Set-Cookie2
 * headers are parsed by CookieHelper and pushed to the WebView for the response host.
 */
package com.ixrito.composer.coreapi.cookies;

import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocleCookieManager extends CookieManager {
    public SocleCookieManager(java.net.CookieStore store, CookiePolicy cookiePolicy) {
        // The store argument is ignored: null is passed, so the base CookieManager creates its own
        // in-memory store.
        super(null, cookiePolicy);
    }

    /**
     * Store a cookie in th java CookieStore or replaces it if it
     * already exists.
     */
    public void addToCookiesStore(URI uri, HttpCookie cookie) {
        getCookieStore().add(uri, cookie);
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // Both arguments are required, but the request headers themselves are never read.
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }

        String url = uri.toString();
        Map<String, List<String>> cookieListMap = new HashMap<String, List<String>>();

        // Get all non Expired Cookies
        String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            // The WebView returns all cookies for the URL as one string, which is sent as a single
            // Cookie header; when there are none, the map stays empty.
            cookieListMap.put("Cookie", Arrays.asList(cookie));
            CdnLog.d("SocleCookieManager", "** Cookie header added for uri " + url);
        }

        return cookieListMap;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        // The base class first stores the cookies it parses from the headers in its own store.
        super.put(uri, responseHeaders);

        List<String> rawCookieHeaders = responseHeaders.get("Set-Cookie");
        if (responseHeaders.get("Set-Cookie2") != null) {
            // Set-Cookie2 values are appended to a copy of the Set-Cookie list, which may be absent.
            rawCookieHeaders = rawCookieHeaders == null
                    ? new ArrayList<String>() : new ArrayList<String>(rawCookieHeaders);
            rawCookieHeaders.addAll(responseHeaders.get("Set-Cookie2"));
        }
        List<HttpCookie> cookies = CookieHelper.convertStringCookieToHttpCookies(rawCookieHeaders, uri);

        // Adding a cookie that matches one already in the store replaces it, so the helper's
        // versions overwrite those stored by super.put.
        for (HttpCookie cookie : cookies) {
            getCookieStore().add(uri, cookie);
        }

        CdnLog.d("SocleCookieManager", "** New cookies received from uri " + uri.toString());
        CookieHelper.addWebviewCookies(cookies, uri.getHost());
    }
}
