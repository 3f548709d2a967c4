package com.ixrito.plugincdnwebview.helpers;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Builds a JSON description of a WebView load error, one method for each WebViewClient error
 * callback signature.
 */
public final class WebviewErrorHelper {
    
    private static final String TAG = "WebviewErrorHelper";
    
    private static final String UNKNOWN = "unknown";
    
    /**
     * Constructor
     */
    private WebviewErrorHelper() {
        super();
    }

    
    /**
     * Pre-API-23 payload: only the url, code and description are available. fromApi23=0 marks this
     * shape.
     */
    public static void logErrorToOdsBefore23(final String failedUrl, final int errorCode, final String errorDescription) {
        JsonObject jsonObject = new JsonObject();
        String requestUrl = failedUrl;
        jsonObject.add("url", new JsonPrimitive(requestUrl));
        jsonObject.add("errorCode", new JsonPrimitive(errorCode));
        jsonObject.add("errorDescription", new JsonPrimitive(errorDescription));
        // fromApi23 lets a consumer tell this payload from the richer one built for API 23 and
        // above.
        jsonObject.add("fromApi23", new JsonPrimitive(0));
    }

    
    /**
     * Requires API 23, where WebResourceError exists. It adds request details to the base fields
     * and sets fromApi23=1.
     */
    public static void logErrorToOds23AndAbove(WebResourceRequest request, WebResourceError error) {
        // Url
        String failedUrl = request.getUrl().toString();
        
        // Error code
        int errorCode = error.getErrorCode();
        
        // Description
        String errorDescription = error.getDescription().toString();
        
        // Error name
        String errorName = WebViewClientError.getNameFromCode(errorCode).toString();
        
        //Request method        
        String method = request.getMethod();
        
        //Request has gesture
        boolean hasGesture = request.hasGesture();
        
        //Request is for main frame
        boolean isForMainThread = request.isForMainFrame();
        
        //Request is redirect (only for api >= 24)
        boolean isRedirect = false;
        // WebResourceRequest.isRedirect exists only from API 24, so on API 23 isRedirect stays
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isRedirect = request.isRedirect();
        }
        
        
        
        JsonObject jsonObject = new JsonObject();
        
        jsonObject.add("url", new JsonPrimitive(failedUrl));
        jsonObject.add("errorCode", new JsonPrimitive(errorCode));
        jsonObject.add("errorDescription", new JsonPrimitive(errorDescription));
        jsonObject.add("fromApi23", new JsonPrimitive(1));
        
        
        jsonObject.add("errorName", new JsonPrimitive(errorName));
        jsonObject.add("requestMethod", new JsonPrimitive(method));
        jsonObject.add("requestHasGesture", new JsonPrimitive(hasGesture));
        // The value is whether the request targets the main frame, whatever the key says.
        jsonObject.add("requestIsForMainThread", new JsonPrimitive(isForMainThread));
        jsonObject.add("requestIsRedirect", new JsonPrimitive(isRedirect));
    }
    
    
    
    /**
     * The codes mirror the platform WebViewClient ERROR_* constants. The lookup is a linear scan
     * that returns null for any unlisted code.
     */
    private enum WebViewClientError {

        ERROR_AUTHENTICATION(-4),// User authentication failed on server
        ERROR_BAD_URL(-12),// Malformed URL
        ERROR_CONNECT(-6),// Failed to connect to the server
        ERROR_FAILED_SSL_HANDSHAKE(-11),// Failed to perform SSL handshake
        ERROR_FILE(-13),// Generic file error
        ERROR_FILE_NOT_FOUND(-14),// File not found
        ERROR_HOST_LOOKUP(-2),// Server or proxy hostname lookup failed
        ERROR_IO(-7),// Failed to read or write to the server
        ERROR_PROXY_AUTHENTICATION(-5),// User authentication failed on proxy
        ERROR_REDIRECT_LOOP(-9),// Too many redirects
        ERROR_TIMEOUT(-8),// Connection timed out
        ERROR_TOO_MANY_REQUESTS(-15),// Too many requests during this load
        ERROR_UNKNOWN(-1),// Generic error
        ERROR_UNSAFE_RESOURCE(-16),// Resource load was canceled by Safe Browsing
        ERROR_UNSUPPORTED_AUTH_SCHEME(-3),// Unsupported authentication scheme (not basic or digest)
        ERROR_UNSUPPORTED_SCHEME(-10);// Unsupported URI scheme

        private int code;

        WebViewClientError(int code){
            this.code = code;
        }
        
        public static WebViewClientError getNameFromCode(int code){
            for(WebViewClientError e:WebViewClientError.values()){
                if(e.code==code){
                    return e;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // Returns the constant name, so errorName looks like "ERROR_TIMEOUT".
            return this.name();
        }
    }
    
}
