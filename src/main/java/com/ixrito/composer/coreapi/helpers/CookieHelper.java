/*
 * Moves cookies between HttpCookie objects, cookie header strings and the WebView CookieManager.
 * Writers enable cookie acceptance, push each cookie as a bare name=value pair through
 * addWebviewCookie, skip pairs listed in the exclusion map, then flush or sync the store. Readers
 * fetch the raw cookie string for a URL and split it on "; " into a list or a map.
 */
package com.ixrito.composer.coreapi.helpers;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.utils.MiscUtil;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper for Composer cookies manipulation.
 */
public final class CookieHelper {

  private CookieHelper() {
  }

  private static final String TAG = "CookieHelper";
  private static final String COOKIE_DELIMITER = "=";
  public static final String COOKIE_STRING_DELIMITER = "; ";

  /**
   * Cookie name to value pairs that addWebviewCookie never writes; a cookie is excluded only when
   * both name and value match.
   */
  private final static Map<String, String> COOKIES_TO_EXCLUDE_MAP;

  static {
    COOKIES_TO_EXCLUDE_MAP = new HashMap<>();
    COOKIES_TO_EXCLUDE_MAP.put("PROVENANCE", "NAVIG");
  }

  /**
   * Inject only the JPC_EAI cookies to webview.
   *
   * @param cookies cookies among which the JPC_EAI ones are injected
   * @param formattedUrl formatted servlet url (with host)
   */
  public static void addOnlyJpcEAIWebviewCookie(final List<HttpCookie> cookies,
      final String formattedUrl) {
    CookieManager.setAcceptFileSchemeCookies(true);
    CookieManager.getInstance().setAcceptCookie(true);
    for (final HttpCookie cookie : cookies) {
      if (cookie.getName().equals("JPC_EAI")) {
        CookieHelper.addWebviewCookie(cookie, formattedUrl);
      }
    }
    // From Lollipop the CookieManager flush persists the writes; older releases use
    // CookieSyncManager.sync instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance().flush();
    } else {
      CookieSyncManager.getInstance().sync();
    }
  }

  /**
   * Inject the given cookie to webview.
   *
   * @param cookie given cookie to add to webview
   * @param formattedUrl formatted servlet url (with host)
   */
  public static void addWebviewCookie(final HttpCookie cookie, final String formattedUrl) {
    if (cookie == null) {
      return;
    }

    // The cookie's own domain wins; formattedUrl is only the fallback when that domain is null or
    // empty.
    String url = cookie.getDomain();
    if ((url == null) || url.isEmpty()) {
      url = formattedUrl;
    }

    if (!shouldExcludeCookie(cookie)) {
      // Checked after the exclusion test, so an excluded cookie with no usable URL is skipped
      // rather than rejected.
      if (TextUtils.isEmpty(url)) {
        throw new IllegalArgumentException("You must add the cookie with a valid domain.");
      }

      // Only name and value are written; path, expiry, secure flag and other HttpCookie attributes
      // are not passed on.
      final String data = String.format("%s=%s", cookie.getName(), cookie.getValue());
      CookieManager.getInstance().setCookie(url, data);

      CdnLog.d(TAG, "** Added cookie " + cookie.getName());
    }
  }

  /**
   * Inject all cookies to webview.
   *
   * @param cookies all cookies to inject to webview
   * @param formattedUrl formatted servlet url (with host)
   */
  public static void addWebviewCookies(final List<HttpCookie> cookies,
      final String formattedUrl) {
    CookieManager.setAcceptFileSchemeCookies(true);
    CookieManager.getInstance().setAcceptCookie(true);
    for (final HttpCookie cookie : cookies) {
      CookieHelper.addWebviewCookie(cookie, formattedUrl);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      CookieManager.getInstance().flush();
    } else {
      CookieSyncManager.getInstance().sync();
    }
  }

  public static List<HttpCookie> convertStringCookieToHttpCookies(final List<String> stringCookies,
      final URI uri) {
    final List<HttpCookie> cookies = new ArrayList<>();
    // Null or empty inputs, or a null URI, give an empty list; empty strings and the literal
    // "null" are skipped, and every kept cookie gets the URI's host as domain.
    if (stringCookies != null && !stringCookies.isEmpty() && (uri != null)) {
      for (final String cookie : stringCookies) {
        if (!TextUtils.isEmpty(cookie) && !"null".equals(cookie)) {
          final HttpCookie httpCookie = createComplexCookie(cookie, uri.getHost());
          if (httpCookie != null) {
            cookies.add(httpCookie);
          }
        }
      }
    }

    return cookies;
  }

  public static List<HttpCookie> cookieStringToHttpCookieList(final String entireCookies,
      final String delimiter, final String domain) {
    final List<HttpCookie> cookies = new ArrayList<>();
    if (TextUtils.isEmpty(entireCookies)) {
      return cookies;
    }

    // Splits on the delimiter exactly; with "; " an entry like "a=1;b=2" stays one string and
    // becomes a cookie named a with value "1;b=2".
    final String[] separated = TextUtils.split(entireCookies, delimiter);
    if (separated != null && separated.length > 0) {
      for (final String cookie : separated) {
        if (!TextUtils.isEmpty(cookie)) {
          final HttpCookie httpCookie = createComplexCookie(cookie, domain);
          if (httpCookie != null) {
            cookies.add(httpCookie);
          }
        }
      }
    }

    return cookies;
  }

  public static Map<String, HttpCookie> cookieStringToHttpCookieMap(final String entireCookies,
      final String delimiter, final String domain) {
    final Map<String, HttpCookie> cookies = new HashMap<>();
    if (TextUtils.isEmpty(entireCookies)) {
      return cookies;
    }

    final String[] separated = TextUtils.split(entireCookies, delimiter);
    if (separated != null && separated.length > 0) {
      for (final String cookie : separated) {
        // Entries without "=" are skipped. createCookie parses each one and derives the domain
        // through formatCookieDomain, so domain must be a valid http URL here; a later entry with
        // the same name replaces an earlier one.
        if (!TextUtils.isEmpty(cookie) && cookie.contains(COOKIE_DELIMITER)) {
          final HttpCookie httpCookie = createCookie(cookie, domain);
          cookies.put(httpCookie.getName(), httpCookie);
        }
      }
    }

    return cookies;
  }

  /**
   * Splits at the first "=" only: "sid=a=b" gives name sid and value "a=b", and "flag" gives name
   * flag with an empty value. Returns null for empty input; the domain is stored as given, without
   * parsing.
   */
  public static HttpCookie createComplexCookie(final String cookieStr, final String domain) {
    HttpCookie cookie = null;

    if (!TextUtils.isEmpty(cookieStr)) {
      final String[] cookieVal = StringUtils.split(cookieStr, COOKIE_DELIMITER, 2);
      if (TextUtils.isEmpty(cookieVal[0])) {
        // cookieName is empty
        return cookie;
      }
      if (cookieVal.length == 2) {
        // Classic cookie like cookie=value.
        cookie = new HttpCookie(cookieVal[0], cookieVal[1]);
      } else if (cookieVal.length == 1) {
        // Cookie without value.
        cookie = new HttpCookie(cookieVal[0], "");
      }

      if (cookie != null) {
        cookie.setDomain(domain);
      }
    }

    return cookie;
  }

  /**
   * Unlike createComplexCookie, parses full Set-Cookie syntax, keeps only the first cookie
   * HttpCookie.parse returns and reduces the url to its host. Empty input logs a warning and
   * returns null.
   */
  public static HttpCookie createCookie(final String httpCookie, final String url) {
    HttpCookie cookie = null;
    if (TextUtils.isEmpty(httpCookie)) {
      CdnLog.w("", "---- tried to create an invalid cookie");
    } else {
      cookie = HttpCookie.parse(httpCookie).get(0);
      cookie.setDomain(formatCookieDomain(url));
    }

    return cookie;
  }

  /**
   * Returns only the URL's host part, with scheme and path removed; empty input or a URL rejected
   * by MiscUtil.isValidHttpUrl throws IllegalArgumentException.
   */
  public static String formatCookieDomain(final String encodedUrl) {
    if (!TextUtils.isEmpty(encodedUrl) && MiscUtil.isValidHttpUrl(encodedUrl)) {
      return Uri.parse(encodedUrl).getHost();
    } else {
      throw new IllegalArgumentException("You must provide a valid url.");
    }
  }

  /**
   * Goes through getCookieAsMap, so host must be a full http URL that formatCookieDomain accepts;
   * returns null when no cookie has that name.
   */
  public static HttpCookie getCookie(final String cookieName, final String host) {
    final Map<String, HttpCookie> cookieMap = getCookieAsMap(host);
    return cookieMap.get(cookieName);
  }

  /**
   * The list form keeps formattedUrl unchanged as each cookie's domain, whereas the map form
   * reduces it to a host.
   */
  public static List<HttpCookie> getCookieAsList(final String formattedUrl) {
    return cookieStringToHttpCookieList(getCookies(formattedUrl), COOKIE_STRING_DELIMITER,
        formattedUrl);
  }

  public static Map<String, HttpCookie> getCookieAsMap(final String formattedUrl) {
    return cookieStringToHttpCookieMap(getCookies(formattedUrl), COOKIE_STRING_DELIMITER,
        formattedUrl);
  }

  public static String getCookies(final String formattedUrl) {
    return CookieManager.getInstance().getCookie(formattedUrl);
  }

  /**
   * Scans a "; "-separated header and returns the text after the first "=" of the first entry
   * whose name equals key exactly. For "a=1; b=x=y" and key b the result is "x=y". An empty header
   * or key, or no match, gives an empty string, never null.
   */
  public static String getValueFromCookieHeaderByKey(final String cookieHeader, final String key) {
    final String ret = "";
    String cookieName;
    String cookieValue;
    if (!TextUtils.isEmpty(cookieHeader) && !TextUtils.isEmpty(key)) {
      final String cookieStringBuffer[] = TextUtils.split(cookieHeader, COOKIE_STRING_DELIMITER);

      for (final String aCookieStringBuffer : cookieStringBuffer) {
        final int indexEquals = aCookieStringBuffer.indexOf(COOKIE_DELIMITER);

        if (indexEquals != -1) {
          cookieName = aCookieStringBuffer.substring(0, indexEquals);
          cookieValue = aCookieStringBuffer.substring(indexEquals + 1);

          if (key.equals(cookieName)) {
            return cookieValue;
          }
        }
      }
    }

    return ret;
  }

  public static String toString(final HttpCookie cookie) {
    return String.format("%s=%s", cookie.getName(), cookie.getValue());
  }

  /**
   * True only when name and value both equal a map entry: PROVENANCE=NAVIG is excluded,
   * PROVENANCE=OTHER is kept.
   */
  public static boolean shouldExcludeCookie(HttpCookie cookie) {
    if ((cookie != null) && !TextUtils.isEmpty(cookie.getName())) {
      for (Map.Entry<String, String> item : COOKIES_TO_EXCLUDE_MAP.entrySet()) {
        if (item.getKey().equals(cookie.getName()) && item.getValue().equals(cookie.getValue())) {
          return true;
        }
      }
    }

    return false;
  }

}
