/*
 * Helpers for a WebView plugin that write and expire cookies in the WebView cookie store, turn
 * action results into callback pairs or JSON text, copy JavaScript parameters into action
 * requests, parse native action URLs (query strings, tel, sms, mailto) and check them against an
 * allow list. Most cookie adders follow one sequence: on API 18 or lower create the
 * CookieSyncManager, build a cookie string, switch to the configured legal notice host (adding
 * secure for https) when the caller's URL equals it, then parse the string with HttpCookie.parse
 * and pass it to CookieHelper. Profile preferences are read through getPreference, which blocks on
 * a command, and written through savePrefs, which subscribes without waiting. The class keeps no
 * state and cannot be instantiated.
 */
package com.ixrito.plugincdnwebview.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.utils.MiscUtil;
import com.ixrito.plugincdnwebview.WebviewCDNPlugin;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import rx.Observable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which contains some utilities methods
 */
public class WebviewCDNUtils {

    /**
     * Class TAG
     */
    private static final String TAG = "WebviewCDNUtils";

    /**
     * Preference key under which addUTICookie persists a generated UTI_APP value, so later calls
     * reuse it before looking at the WebView cookie.
     */
    private static final String KEY_UTI_COOKIE = "uti_cookie";

    public static final String TEL = "tel:";
    /**
     * "smsto:" does not begin with "sms:", so handleSpecificUrl and parseSmsUrl test both prefixes
     * separately.
     */
    public static final String SMSTO = "smsto:";
    public static final String SMS = "sms:";
    public static final String MAILTO = "mailto:";
    public static final String COOKIE_GDASESSID = "GDASESSID";
    /**
     * Separator between the recipient and the message text in sms URLs, split on by parseSmsUrl.
     */
    private static final String BODY = "?body=";
    /**
     * Key of the action result data that extractParametersFromActionResult prefers over the whole
     * data object.
     */
    private static final String RESULT_KEY = "result";
    /**
     * Field of the JavaScript call object holding either a JSON object of parameters or a single
     * plain value.
     */
    private static final String PARAMETERS = "parameters";
    public static final String MAIL = "native://mail:";

    private WebviewCDNUtils() {
    }

    /**
     * Convert a {@link ActionResult} into a {@link Pair} which will contain
     * in the first attribute {@link Pair#first} the callbackName and in the second attribute
     * the callback parameters
     *
     * @param actionResult the action result
     * @return the callback name and parameters
     */
    public static Pair<String, String> actionResultToPair(ActionResult actionResult) {

        // Starts as two empty strings, so a null action result still yields a non-null pair that
        // callers can read without checks.
        Pair<String, String> callbackPair = new Pair<>("", "");

        if (actionResult != null) {

            // Missing keys fall back to "" through the getString default, so a result without
            // callback data gives ("", "").
            String callbackName = actionResult.getData().getString("callbackName", "");
            String callbackArg = actionResult.getData().getString("callbackParams", "");

            callbackPair = new Pair<>(callbackName, callbackArg);

        }

        return callbackPair;

    }


    /**
     * Specific action for adapting the data returned by the preferences get command
     *
     * @param actionResult the actionResult
     */
    public static void adaptGetPreferencesCommandResultData(ActionResult actionResult) {

        // Each stored entry is rewritten as a "key"/"value" pair and its original key is removed
        // first, so an entry named "key" or "value" is read before it is replaced. With several
        // entries, each pass overwrites the previous "key" and "value", so only the last one
        // processed remains. The loop runs over a copy of the keys, since it changes the bundle.
        for (String key : new ArrayList<>(actionResult.getData().keySet())) {
            String value = actionResult.getData().getString(key);
            actionResult.getData().remove(key);
            actionResult.getData().putString("key", key);
            actionResult.getData().putString("value", value);
        }

    }

    /**
     * Adds the APP_VERSION cookie when no backdoor command is available.
     *
     * @param host           the host domain
     * @param urlLegalNotice the URL compared with the configured legal notice URL
     */
    @SuppressWarnings("unused")
    public static void addAppVersion(String host, String urlLegalNotice) {

        // The cookie is written only when this command cannot run on the plugin context; otherwise
        // the method only logs.
        CommandRequest getBackdoor = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName("configuration/loadFromNative"));
        boolean backdoorIsPresent = BasePlugin.getPluginContext().canRunCommand(getBackdoor);

        if (!backdoorIsPresent) {

            // On API 18 and lower the deprecated sync manager is created before the cookie store
            // is used; newer versions skip it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //noinspection deprecation
                CookieSyncManager.createInstance(BasePlugin.getPluginContext().getApplication());
            }

            // The cookie is built as attributes in order, e.g. "APP_VERSION=1722;path=/;" then
            // optionally "secure;", then "domain=example.com".
            StringBuilder cookie = new StringBuilder("APP_VERSION").append('=').append("1722").append(";path=/;");
            String legalNoticeUrl = WebviewCDNPlugin.getConfiguration("urlLegalNotice");

            // Host and secure flag change only when the caller's URL equals the configured legal
            // notice URL exactly; on a malformed URL the exception is thrown before host is
            // reassigned, so the passed host is kept and no secure flag is added.
            if (!TextUtils.isEmpty(urlLegalNotice) && urlLegalNotice.equals(legalNoticeUrl)) {
                try {
                    URL url = new URL(legalNoticeUrl);
                    host = url.getHost();
                    if ("https".equals(url.getProtocol())) {
                        cookie.append("secure;");
                    }
                } catch (MalformedURLException e) {
                    CdnLog.d(TAG, e.getMessage(), e);
                }
            }

            cookie.append("domain=").append(host);

            // HttpCookie.parse turns the attribute string into cookie objects carrying the name,
            // value, path, secure flag and domain read from it.
            List<HttpCookie> cookies = HttpCookie.parse(cookie.toString());
            CookieHelper.addWebviewCookies(cookies, host);

            CdnLog.d(TAG, "addAppVersion() - no backdoor -> added APP_VERSION cookie : " + cookie);

        } else {
            CdnLog.d(TAG, "addAppVersion() - There is a backdoor -> cannot add APP_VERSION cookie.");
        }

    }

    /**
     * Runs the consumed command which provides the CDN user agent.
     *
     * @return the result of the command
     */
    public static Observable<ActionResult> addBddfStyleAppVersionCookie() {

        // Only runs the consumed command and returns its observable unchanged; no cookie is
        // written in this method.
        CommandRequest getUserAgentCommand = new CommandRequest(WebviewCDNPlugin.getConsumedCommand("GetCDNUserAgentCommand"));
        return BasePlugin.getPluginContext().runCommand(getUserAgentCommand);

    }

    /**
     * Adds the eu-consent cookie when a stored value has not expired, removes it otherwise.
     *
     * @param host the host domain
     */
    public static void addEuConsentCookie(String host, String urlLegalNotice) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //noinspection deprecation
            CookieSyncManager.createInstance(BasePlugin.getPluginContext().getApplication());
        }

        // Value and expiry are read as strings from the private "COOKIES_PREF" file; either one
        // may be absent.
        SharedPreferences prefs = BasePlugin.getPluginContext().getApplication().getBaseContext().getSharedPreferences("COOKIES_PREF", Context.MODE_PRIVATE);
        String euConsentCookieName = "eu-consent";
        String euConsentValue = prefs.getString("valeur_eu_consent", null);
        String dateExpiration = prefs.getString("date_expiration_eu_consent", null);
        Date now = Calendar.getInstance().getTime();
        // Timestamp.valueOf expects the "yyyy-mm-dd hh:mm:ss[.f...]" form, e.g. "2030-01-01
        // 00:00:00", and throws IllegalArgumentException for any other text; a missing date leaves
        // this null.
        Timestamp oldEuConsentExpiration = dateExpiration != null ? Timestamp.valueOf(dateExpiration) : null;

        // dateExpiration is tested before after() is called, so a null timestamp is never
        // dereferenced; an expiry equal to now counts as expired because after() is strict.
        if (euConsentValue != null && dateExpiration != null && oldEuConsentExpiration.after(now)) {

            StringBuilder cookie = new StringBuilder(euConsentCookieName).append('=').append(euConsentValue).append(";path=/;");
            String legalNoticeUrl = WebviewCDNPlugin.getConfiguration("urlLegalNotice");
            if (!TextUtils.isEmpty(urlLegalNotice) && urlLegalNotice.equals(legalNoticeUrl)) {
                try {
                    URL url = new URL(legalNoticeUrl);
                    host = url.getHost();
                    if ("https".equals(url.getProtocol())) {
                        cookie.append("secure;");
                    }
                } catch (MalformedURLException e) {
                    CdnLog.d(TAG, e.getMessage(), e);
                }
            }
            // Unlike the other builders, a trailing ";" follows the domain, e.g.
            // "eu-consent=v;path=/;domain=example.com;".
            cookie.append("domain=").append(host).append(";");

            List<HttpCookie> cookies = HttpCookie.parse(cookie.toString());
            CookieHelper.addWebviewCookies(cookies, host);

            CdnLog.d(TAG, "addEuConsentCookie() -> added eu-consent cookie : " + cookie);

        } else {

            CdnLog.d(TAG, "addEuConsentCookie() - no value for eu-consent cookie");

            // When no valid value exists, the cookie is expired with an empty value and a past
            // date on the configured wsBaseUrl rather than on the given host.
            String baseUrl = WebviewCDNPlugin.getConfiguration("wsBaseUrl");
            String cookieValue = String.format("%s=;expires=Thu, 1 Jan 1970 00:00:00 UTC", euConsentCookieName);
            CookieManager.getInstance().setCookie(baseUrl, cookieValue);

        }

    }

    /**
     * Restores JPC_EAI for the host, preferring the value currently in the WebView store and
     * falling back to the copy removeJpcEAICookies saved in preferences; null or empty hosts do
     * nothing.
     */
    public static void addJpcEAICookie(String host) {

        if (host != null && !host.isEmpty()) {

            // The preference is read first and blocks on the command even when the WebView cookie
            // later supplies the value.
            String cookieValue = WebviewCDNUtils.getPreference("JPC_EAI");
            HttpCookie jpcEaiCookie = CookieHelper.getCookie("JPC_EAI", host);
            if (jpcEaiCookie != null && !TextUtils.isEmpty(jpcEaiCookie.getValue())) {
                cookieValue = jpcEaiCookie.getValue();
            } else if (cookieValue == null || TextUtils.isEmpty(cookieValue)) {
                // An empty stored value becomes null, so the write below is skipped when neither
                // source has a value.
                cookieValue = null;
            }

            if (cookieValue != null) {
                // Written with max-age=0, httponly and the host as domain, e.g.
                // "JPC_EAI=abc;max-age=0;path=/;httponly;domain=example.com".
                String cookie = "JPC_EAI=" + cookieValue + ";max-age=0;path=/;httponly;domain=" + host;
                List<HttpCookie> cookies = HttpCookie.parse(cookie);
                CookieHelper.addWebviewCookies(cookies, host);
            }
        }

    }

    /**
     * Adds the PROVENANCE cookie depending on the configured environment.
     *
     * @param host the host domain
     */
    public static void addProvenance(String host, String urlLegalNotice) {

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //noinspection deprecation
            CookieSyncManager.createInstance(BasePlugin.getPluginContext().getApplication());
        }

        // A missing or empty environment setting writes no cookie at all.
        String environment = WebviewCDNPlugin.getConfiguration("environment");

        if (!TextUtils.isEmpty(environment)) {

            // Only the exact value "ENT" selects "ENCAP_ENT"; every other non-empty value, e.g.
            // "PROD", gives "PROVENANCE=ENCAP;path=/;domain=example.com".
            String value = "ENT".equals(environment) ? "ENCAP_ENT" : "ENCAP";
            StringBuilder cookieBuilder = new StringBuilder("PROVENANCE").append('=').append(value).append(";path=/;");

            String legalNoticeUrl = WebviewCDNPlugin.getConfiguration("urlLegalNotice");
            if (!TextUtils.isEmpty(urlLegalNotice) && urlLegalNotice.equals(legalNoticeUrl)) {
                try {
                    URL url = new URL(legalNoticeUrl);
                    host = url.getHost();
                    if ("https".equals(url.getProtocol())) {
                        cookieBuilder.append("secure;");
                    }
                } catch (MalformedURLException e) {
                    CdnLog.d(TAG, e.getMessage(), e);
                }
            }
            cookieBuilder.append("domain=").append(host);

            List<HttpCookie> cookies = HttpCookie.parse(cookieBuilder.toString());
            CookieHelper.addWebviewCookies(cookies, host);

            CdnLog.d(TAG, "addProvenance() - added PROVENANCE cookie : " + cookieBuilder.toString());

        }

    }


    /**
     * Adds the SAS cookie when no backdoor command is available.
     *
     * @param host           the host domain
     * @param urlLegalNotice the URL compared with the configured legal notice URL
     */
    public static void addSasCookie(String host, String urlLegalNotice) {

        // Same gate as addAppVersion: the SAS cookie is written only when the configuration
        // command cannot run.
        CommandRequest getBackdoor = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName("configuration/loadFromNative"));
        boolean backdoorIsPresent = BasePlugin.getPluginContext().canRunCommand(getBackdoor);

        if (!backdoorIsPresent) {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //noinspection deprecation
                CookieSyncManager.createInstance(BasePlugin.getPluginContext().getApplication());
            }

            // Produces e.g. "SAS=2;path=/;domain=example.com", with "secure;" inserted before the
            // domain for an https legal notice URL.
            StringBuilder cookie = new StringBuilder("SAS").append('=').append("2").append(";path=/;");
            String legalNoticeUrl = WebviewCDNPlugin.getConfiguration("urlLegalNotice");

            if (!TextUtils.isEmpty(urlLegalNotice) && urlLegalNotice.equals(legalNoticeUrl)) {
                try {
                    URL url = new URL(legalNoticeUrl);
                    host = url.getHost();
                    if ("https".equals(url.getProtocol())) {
                        cookie.append("secure;");
                    }
                } catch (MalformedURLException e) {
                    CdnLog.d(TAG, e.getMessage(), e);
                }
            }

            cookie.append("domain=").append(host);

            List<HttpCookie> cookies = HttpCookie.parse(cookie.toString());
            CookieHelper.addWebviewCookies(cookies, host);

            CdnLog.d(TAG, "addAppVersion() - no backdoor -> added APP_VERSION cookie : " + cookie);

        } else {
            CdnLog.d(TAG, "addAppVersion() - There is a backdoor -> cannot add APP_VERSION cookie.");
        }

    }

    /**
     * Writes UTI_APP for a non-empty host, taking its value from preferences first, then from the
     * WebView cookie, and otherwise generating and persisting a new one.
     */
    public static void addUTICookie(String host) {

        if (!TextUtils.isEmpty(host)) {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //noinspection deprecation
                CookieSyncManager.createInstance(BasePlugin.getPluginContext().getApplication());
            }

            if (!TextUtils.isEmpty(host)) {

                String cookieValue = getPreference(KEY_UTI_COOKIE);
                HttpCookie utiCookie = CookieHelper.getCookie("UTI_APP", host);
                // A stored preference wins even if the WebView already holds a different UTI_APP
                // value.
                if (!TextUtils.isEmpty(cookieValue)) {
                    CdnLog.d("Dashboard", "** Get uti cookie from the preferences");
                } else if (utiCookie != null && !TextUtils.isEmpty(utiCookie.getValue())) {
                    cookieValue = utiCookie.getValue();
                    CdnLog.d("Dashboard", "** Get uti cookie from webview cookie manager");
                } else {
                    // Generates a decimal string from the absolute UUID hash, e.g. a hash of -42
                    // gives "42".
                    cookieValue = String.valueOf(Math.abs(UUID.randomUUID().hashCode()));
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_UTI_COOKIE, cookieValue);
                    // Only generated values are persisted; a value taken from the WebView cookie
                    // is not saved to preferences.
                    savePrefs(bundle);
                    CdnLog.d("Dashboard", "** Created a new uti cookie and persisted it");
                }

                CdnLog.d("Dashboard", "** UTI cookie value: " + cookieValue);
                String cookie = "UTI_APP=" + cookieValue + ";max-age=0;path=/;httponly;domain=" + host;
                List<HttpCookie> cookies = HttpCookie.parse(cookie);
                CookieHelper.addWebviewCookies(cookies, host);
            }
            // Logs every cookie now held for the host, including the one just added.
            CdnLog.d(TAG, "All cookies => \n" + CookieHelper.getCookies(host));
        }

    }

    /**
     * Converts the data bundle to JSON and picks the callback argument: a "result" array gives its
     * JSON text, a "result" primitive gives its string, e.g. {result:"ok"} gives "ok"; without
     * "result" the whole object is returned, e.g. {a:1} gives {"a":1}, and an empty object gives
     * "".
     */
    public static String extractParametersFromActionResult(ActionResult actionResult) {

        JsonObject actionJsonData = toJSON(actionResult);

        String arguments = "";

        // A "result" entry that is neither an array nor a primitive, such as a null stored for an
        // unsupported bundle type, leaves the result "".
        if (actionJsonData.has(RESULT_KEY)) {

            if (actionJsonData.get(RESULT_KEY).isJsonArray()) {

                JsonArray array = actionJsonData.getAsJsonArray(RESULT_KEY);

                if (!TextUtils.isEmpty(array.toString())) {
                    arguments = array.toString();
                }

            } else if (actionJsonData.get(RESULT_KEY).isJsonPrimitive()) {

                JsonPrimitive json = actionJsonData.getAsJsonPrimitive(RESULT_KEY);
                // An empty primitive string keeps the default "", so the result is the same as for
                // a missing value.
                if (!TextUtils.isEmpty(json.getAsString())) {
                    arguments = json.getAsString();
                }

            }

        } else if (!actionJsonData.entrySet().isEmpty()) {

            arguments = actionJsonData.toString();

        }

        return arguments;

    }

    /**
     * Copies the JavaScript "parameters" into the request's parameter bundle and returns the same
     * request; a null request gives null and a null object returns the request untouched.
     */
    public static ActionRequest extractParametersOutFromJsonObject(JSONObject actionWebViewJsonObject, ActionRequest actionRequest) throws JSONException {

        if (actionRequest == null) {
            return null;
        }

        if (actionWebViewJsonObject == null) {
            return actionRequest;
        }

        //Be careful the caller JS Object may not send a json object
        JSONObject jsonParameters = actionWebViewJsonObject.optJSONObject(PARAMETERS);
        String parameters;

        if (jsonParameters == null) {

            // getString throws JSONException when "parameters" is absent and coerces other values
            // to text; a JSON null becomes the text "null", which the next check ignores like an
            // empty string.
            parameters = actionWebViewJsonObject.getString(PARAMETERS);

            if (!TextUtils.isEmpty(parameters) && !"null".equals(parameters)) {
                // A plain value, e.g. "parameters":"abc", is stored under the single key "value".
                actionRequest.getParameters().putString("value", parameters);
            }

        } else {

            Iterator<String> iterator = jsonParameters.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each value is coerced to a string, e.g. {"count":3} stores "count" -> "3",
                // replacing any bundle entry with the same key.
                String value = jsonParameters.getString(key);
                actionRequest.getParameters().putString(key, value);
            }

        }

        return actionRequest;

    }

    public static String getActionFromUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Uri uri = Uri.parse(url);
        String action = null;

        if (uri != null) {

            if (url.contains("print_this:")) {
                action = "print_this";
            } else if (url.contains("mail:")) {
                action = "mail";
            } else {
                if (uri.getScheme() == null) {
                    action = url;
                } else {
                    action = uri.getHost();
                }
            }

        }

        return action;

    }

    public static String getHost(String url) {

        String host = null;

        if (!TextUtils.isEmpty(url)) {
            // URI.create throws IllegalArgumentException on invalid syntax; URLs without an
            // authority, e.g. "tel:0123", give a null host.
            URI uri = URI.create(url);
            host = uri.getHost();
        }

        return host;

    }

    /**
     * Blocks the calling thread until the preferences command emits, then returns the value under
     * the same key, or null when the command does not succeed or the key is absent.
     */
    public static String getPreference(final String key) {

        Observable<ActionResult> observable = getSharedPref(key);
        // blocks until the preference command returns its result
        ActionResult actionResult = observable.toBlocking().first();

        String valueFromPref = null;

        if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED) {
            valueFromPref = actionResult.getData().getString(key);
        }

        return valueFromPref;

    }

    private static Observable<ActionResult> getSharedPref(String key) {

        // The key goes into the "key" parameter of the "currentProfile/preferences/get" command;
        // getPreference reads the reply data under that same key.
        CommandRequest request = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName("currentProfile/preferences/get"));
        request.getParameters().putString("key", key);

        return BasePlugin.getPluginContext().runCommand(request);

    }

    /**
     * Returns null when the string cannot be turned into a Uri, otherwise a map that always holds
     * "value" set to the encoded query, or null when there is none.
     */
    public static Map<String, String> getUriQueryParameters(String url, boolean addOnlyKey) {

        Map<String, String> parametersMap = null;
        Uri uri = MiscUtil.strUrlToUri(url);

        if (uri != null) {

            parametersMap = new HashMap<>();

            try {

                // With addOnlyKey, names with values are copied, e.g. "?a=1&b" gives a -> "1" and
                // b is put under "value".
                if (addOnlyKey) {
                    Set<String> parameters = uri.getQueryParameterNames();
                    for (String parameter : parameters) {
                        String value = uri.getQueryParameter(parameter);
                        if (!TextUtils.isEmpty(value)) {
                            parametersMap.put(parameter, value);
                        } else {
                            parametersMap.put("value", parameter);
                        }
                    }
                }

                // Runs after the loop, so "value" ends as the raw encoded query, e.g. "a=1&b",
                // replacing any name stored there above.
                parametersMap.put("value", uri.getEncodedQuery());

            } catch (UnsupportedOperationException e) {
                CdnLog.d(TAG, e.getMessage(), e);
                // When getQueryParameterNames rejects an opaque URI such as tel:, sms: or mailto:
                // with this message, the map built so far is discarded and rebuilt from the
                // scheme-specific parser.
                if ("This isn't a hierarchical URI.".equals(e.getMessage())) {
                    parametersMap = handleSpecificUrl(url);
                }
            }

        }

        return parametersMap;

    }

    /**
     * Maps opaque URLs to message fields; an empty URL or an unrecognised scheme gives an empty
     * map.
     */
    private static Map<String, String> handleSpecificUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return new HashMap<>();
        }

        Map<String, String> result = new HashMap<>();

        if (url.startsWith(WebviewCDNUtils.TEL)) {

            // The recipient is the text after the last colon, e.g. "tel:0123456" gives to ->
            // "0123456".
            result.put("to", StringUtils.substringAfterLast(url, ":"));

        } else if (url.startsWith(WebviewCDNUtils.SMS) || url.startsWith(WebviewCDNUtils.SMSTO)) {

            result.putAll(parseSmsUrl(url));

        } else if (MailTo.isMailTo(url)) {

            // MailTo.parse reads the address and the cc, subject and body query fields from the
            // mailto URL.
            MailTo mailTo = MailTo.parse(url);
            result.put("to", mailTo.getTo());
            result.put("cc", mailTo.getCc());
            result.put("subject", mailTo.getSubject());
            result.put("body", mailTo.getBody());

        }

        return result;

    }

    public static boolean hasInternetConnection() {

        // The result depends on the active network only; no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) BasePlugin.getPluginContext().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting());

    }

    /**
     * Allows the URL only on an exact match with one entry of the comma-separated list, e.g.
     * "print_this,mail" accepts "mail" but not " mail" or "mail:x"; an empty list logs a warning
     * and refuses.
     */
    public static boolean isActionUrlAllowed(String url, String allowedUrls) {

        boolean shouldGoOn = true;
        String tag = "WebviewCDNUtils";
        String w = String.format("WARNING! The native action URL '%s' is not declared by the WebView White List as an allowed URL.", url);

        if (TextUtils.isEmpty(allowedUrls)) {
            CdnLog.w(tag, w);
            shouldGoOn = false;
        } else {

            String allowedUris[] = TextUtils.split(allowedUrls, ",");

            if (allowedUris == null) {
                CdnLog.w(tag, w);
                shouldGoOn = false;
            } else {
                CdnLog.d(tag, "Launching action: " + url);
                // Arrays.binarySearch needs a sorted array, so the list is sorted first; a
                // negative index means no exact match and the URL is refused without a warning.
                Arrays.sort(allowedUris);
                if (Arrays.binarySearch(allowedUris, url) < 0) {
                    shouldGoOn = false;
                }
            }

        }

        return shouldGoOn;

    }

    /**
     * Always returns a non-null Bundle; a null or empty map gives an empty one, otherwise each
     * entry is copied as a string.
     */
    public static Bundle mapToBundle(Map<String, String> map) {

        Bundle result = null;

        if (map != null && !map.isEmpty()) {

            result = new Bundle();

            Set<Map.Entry<String, String>> entries = map.entrySet();

            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                result.putString(key, value);
            }

        } else {
            result = new Bundle();
        }

        return result;

    }

    /**
     * Splits an sms or smsto URL into recipient and optional body, e.g. "sms:0612?body=Hi" gives
     * to -> "0612" and body -> "Hi"; without "?body=" the recipient is the text after the last
     * colon.
     */
    private static Map<String, String> parseSmsUrl(String smsUrl) {

        Map<String, String> map = new HashMap<>();

        if (!TextUtils.isEmpty(smsUrl)) {

            // The prefix decides where the recipient starts, so "smsto:0612?body=Hi" also yields
            // "0612" rather than "to:0612".
            String prefix = WebviewCDNUtils.SMSTO;

            if (!smsUrl.startsWith(WebviewCDNUtils.SMSTO)) {
                prefix = WebviewCDNUtils.SMS;
            }

            if (!smsUrl.contains(BODY)) {
                String number = StringUtils.substringAfterLast(smsUrl, ":");
                map.put("to", number);
            } else {

                // The body is the text after the last "?body=" and the recipient lies between the
                // first prefix and the first "?body=".
                String body = StringUtils.substringAfterLast(smsUrl, BODY);
                String to = StringUtils.substringBetween(smsUrl, prefix, BODY);

                map.put("to", to);
                map.put("body", body);

            }

        }

        return map;

    }

    /**
     * Saves the current JPC_EAI value to preferences before expiring the cookie, so
     * addJpcEAICookie can restore it later; the host only gates the call and the expiry is set on
     * the configured wsBaseUrl.
     */
    public static void removeJpcEAICookies(String host) {

        if (host != null && !host.isEmpty()) {

            HttpCookie jpcEaiCookie = CookieHelper.getCookie("JPC_EAI", host);
            if (jpcEaiCookie != null && jpcEaiCookie.getValue() != null && !TextUtils.isEmpty(jpcEaiCookie.getValue())) {
                Bundle saveTokenPrefsBundle = new Bundle();
                saveTokenPrefsBundle.putString("JPC_EAI", jpcEaiCookie.getValue());
                savePrefs(saveTokenPrefsBundle);
            }

            String baseUrl = WebviewCDNPlugin.getConfiguration("wsBaseUrl");

            String cookieValue = String.format("%s=;expires=Thu, 1 Jan 1970 00:00:00 UTC", "JPC_EAI");
            CookieManager.getInstance().setCookie(baseUrl, cookieValue);

        }

    }

    /**
     * Expires SAS with an empty value and a past date on wsBaseUrl; the host is only checked for
     * being non-empty.
     */
    public static void removeSASCookies(String host) {

        if (host != null && !host.isEmpty()) {

            String baseUrl = WebviewCDNPlugin.getConfiguration("wsBaseUrl");

            String cookieValue = String.format("%s=;expires=Thu, 1 Jan 1970 00:00:00 UTC", "SAS");
            CookieManager.getInstance().setCookie(baseUrl, cookieValue);
        }

    }

    /**
     * Writes every bundle entry through the "currentProfile/preferences/set" command under
     * "entries" and returns without waiting for the result.
     */
    private static void savePrefs(Bundle bundle) {

        CommandRequest command = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName("currentProfile/preferences/set"));
        command.getParameters().putBundle("entries", bundle);
        BasePlugin.getPluginContext().runCommand(command).subscribe(new DefaultObserver<ActionResult>());

    }

    /**
     * Copies string, boolean, number and character values into a JSON object; null values are
     * skipped and any other type leaves jsonPart null, which JsonObject.add stores as a JSON null.
     */
    private static JsonObject toJSON(Bundle data) {

        JsonObject gson = new JsonObject();
        Set<String> keys = data.keySet();

        for (String key : keys) {
            Object object = data.get(key);
            if (object != null) {
                JsonPrimitive jsonPart = null;
                if (object instanceof String) {
                    jsonPart = new JsonPrimitive((String) object);
                } else if (object instanceof Boolean) {
                    jsonPart = new JsonPrimitive((Boolean) object);
                } else if (object instanceof Number) {
                    jsonPart = new JsonPrimitive((Number) object);
                } else if (object instanceof Character) {
                    jsonPart = new JsonPrimitive((Character) object);
                }
                gson.add(key, jsonPart);
            }
        }

        return gson;

    }

    /**
     * Decodes percent escapes as ISO-8859-1 bytes and "+" as a space, e.g. "a%20b+c" gives "a b
     * c"; empty input gives "" and a decoding failure gives null.
     */
    public static String urlDecode(String urlString) {

        String urlDecode = "";

        if (TextUtils.isEmpty(urlString)) {
            return urlDecode;
        }

        try {
            urlDecode = URLDecoder.decode(urlString, "ISO-8859-1");
        } catch (Exception e) {
            CdnLog.d(TAG, e.getMessage(), e);
            urlDecode = null;
        }

        return urlDecode;

    }

    /**
     * A null result or null data bundle gives an empty JSON object, so callers can call has()
     * without null checks.
     */
    private static JsonObject toJSON(ActionResult actionResult) {

        JsonObject result;

        if (actionResult != null && actionResult.getData() != null) {
            result = toJSON(actionResult.getData());
        } else {
            result = new JsonObject();
        }

        return result;

    }

}
