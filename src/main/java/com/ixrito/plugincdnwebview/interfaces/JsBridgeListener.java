package com.ixrito.plugincdnwebview.interfaces;

import org.json.JSONObject;

/**
 * Callbacks of the JavaScript bridge.
 */
public interface JsBridgeListener {

    /**
     * Called after a request has been treated
     */
    void onPostExecuteRequest();
    
    /**
     * Call in order to execute JavaScript 
     */
    void onExecuteJs(final String functionName, final String param);
    
    /**
     * Called in the case the method passed by the webview is not treated by the prefixed ones, like runCommandRequest or runNavigationRequest.
     */
    void onHandleOtherCall(final String nativeActionName, final JSONObject jsonObjectParameters);

    /**
     * Called in the beginning of a request process
     * @param callType the type of call
     */
    void onPreExecutRequest(String callType);
    
}
