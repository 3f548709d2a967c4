/*
 * Takes calls made from JavaScript in a WebView and turns them into native work. callMethod checks
 * the requested method against an allowlist from plugin configuration, then sends it by its
 * nativeActionType to ActionHelper as a command or navigation request, or passes it to the
 * listener. The listener is held weakly and read again at each use, so any step may find it gone.
 * callNativeCommandMethod runs one fixed native command directly, with no allowlist check.
 */
package com.ixrito.plugincdnwebview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincdnwebview.helpers.ActionHelper;
import com.ixrito.plugincdnwebview.interfaces.JsBridgeListener;
import com.ixrito.plugincdnwebview.utils.WebviewCDNUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CDNJSBridgeInterface {

    public static final String TAG = "CDNJSBridge";

    /**
     * Starts as an empty reference rather than null, so get() can be called safely and returns
     * null when no listener is set.
     */
    private WeakReference<JsBridgeListener> weakJsBridge = new WeakReference<>(null);

    public CDNJSBridgeInterface(JsBridgeListener listener) {
        super();
        this.weakJsBridge = new WeakReference<JsBridgeListener>(listener);
    }

    /**
     * The annotation exposes this method to page script. It throws JSONException when the
     * parameters cannot be parsed.
     */
    @JavascriptInterface
    public void callMethod(String method, String parameters) throws JSONException {
        CdnLog.d(TAG, "callMethod(method: " + method + ", parameters: " + parameters + ")");
        // The literal text "undefined" counts as empty. The listener still gets the method, with
        // null parameters, before the call returns.
        if (TextUtils.isEmpty(parameters) || parameters.equals("undefined")) {
            if (weakJsBridge.get() != null) {
                weakJsBridge.get().onHandleOtherCall(method, null);
            }
            ActionHelper.logMessage("Empty parameters or undefined", null);
            return;
        }

        JSONObject jsonWebViewParameters = ActionHelper.createJsonWebViewParameters(parameters);
        // The allowlist is read from configuration on every call, so a configuration change takes
        // effect at the next call.
        String allowedUrls = WebviewCDNPlugin.getConfiguration("WebViewAllowedNativeActions");

        // A method that is not allowed is only logged. No listener callback and no request
        // follows.
        if (WebviewCDNUtils.isActionUrlAllowed(method, allowedUrls)) {
            if (jsonWebViewParameters.has("nativeActionType")) {
                String actionType = jsonWebViewParameters.getString("nativeActionType");
                // Only the two known action types are handled. Any other value of nativeActionType
                // is silently dropped.
                if (actionType.equals("commandRequest")) {
                    // The pre-execute callback fires before the command is subscribed. Navigation
                    // requests below get no such callback.
                    if (weakJsBridge.get() != null)
                        weakJsBridge.get().onPreExecutRequest(method);
                    // The listener is read when subscribing and may be null. Both handlers receive
                    // whatever get() returned at that moment.
                    ActionHelper.runCommandRequest(method, jsonWebViewParameters).subscribe(ActionHelper.handleRequestOnNext(method, jsonWebViewParameters, weakJsBridge.get()), ActionHelper.handleRequestError(jsonWebViewParameters, weakJsBridge.get()));
                } else if (actionType.equals("navigationRequest")) {
                    ActionHelper.runNavigationRequest(method, jsonWebViewParameters).subscribe(ActionHelper.handleRequestOnNext(method, jsonWebViewParameters, weakJsBridge.get()), ActionHelper.handleRequestError(jsonWebViewParameters, weakJsBridge.get()));
                }
            } else {
                // With no nativeActionType, the parsed parameters go to the listener unchanged.
                if (weakJsBridge.get() != null)
                    weakJsBridge.get().onHandleOtherCall(method, jsonWebViewParameters);
            }
        } else {
            CdnLog.w(TAG, String.format(
                    "WARNING! The native action URL '%s' is not declared by the WebView White List as an allowed URL.",
                    method));
        }
    }

    @JavascriptInterface
    public void callNativeCommandMethod(String method, String parameters) throws JSONException {
        CdnLog.d(TAG, "callNativeCommandMethod(method: " + method + ", parameters: " + parameters + ")");
        // A missing method or missing parameters makes the call return with nothing logged beyond
        // the debug line.
        if (TextUtils.isEmpty(method) || method.equals("undefined")) {
            return;
        }
        if (TextUtils.isEmpty(parameters) || parameters.equals("undefined")) {
            return;
        }
        // Only "core/highlightMainMenuItem" is recognised. Every other method name returns without
        // doing anything.
        switch (method) {
            case "core/highlightMainMenuItem":
                JSONObject data1 = ActionHelper.createJsonWebViewParameters(parameters);
                // org.json getString throws JSONException when itemId is absent, so a missing id
                // propagates to the caller instead of failing this null test.
                if (data1.getString("itemId") != null) {
                    BasePlugin.getPluginContext().highlightMainMenuItem(data1.getString("itemId"));
                }
            default:
                return;
        }
    }
}
