package com.ixrito.plugincdnwebview.interfaces;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Mirrors the WebViewClient callbacks, so a listener can react to page and load events without
 * subclassing the client. There are paired forms because the platform uses the String url and int
 * errorCode variants on older API levels. It uses the WebResourceRequest and WebResourceError
 * variants on newer ones: request-based URL override from API 24 and WebResourceError from API 23.
 * Implementations should handle both forms and keep their behaviour consistent, since either may
 * be the one invoked depending on the device.
 */
public interface CdnWebviewClientListener {

    /**
     * Notify listener that a page is about to be loaded
     *
     * @param view: The webview initiating the callback
     * @param url:  The url to be loaded
     */
    void onPageStarted(WebView view, String url, Bitmap favicon);

    /**
     * Notify listener that a page finished to be loaded
     *
     * @param view: The webview initiating the callback
     * @param url:  The url that was loaded
     */
    void onPageFinished(WebView view, String url);

    /**
     * Notify the host application that the WebView will load the resource specified by the given url.
     *
     * @param view: The WebView that is initiating the callback.
     * @param url:  The url of the resource the WebView will load.
     */
    void onLoadResource(WebView view, String url);    
    
    /**
     * Give the host application a chance to take control when a URL is about to be
     * loaded in the current WebView.
     *
     * @param view: The WebView that is initiating the callback.
     * @param url:  The url to be loaded.
     * @return True if the host application wants to leave the current WebView and handle
     * the url itself, otherwise return false.
     */
    boolean shouldOverrideUrlLoading(final WebView view, final String url);

    /**
     * Give the host application a chance to take control when a URL is about to be
     * loaded in the current WebView.
     *
     * @param view:    The WebView that is initiating the callback.
     * @param request: The request body for the URL currently being loaded
     * @return True if the host application wants to leave the current WebView and handle
     * the url itself, otherwise return false.
     */
    boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

    /**
     * Notify the host application that an error occurred while loading a
     * resource.
     * @param view: The WebView that is initiating the callback.
     * @param request: The resource request that caused the error.
     * @param error: The resource error that caused the error to be reported.
     */
    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
    
    /**
     * Report an error to the host application.
     * These errors are unrecoverable (i.e. the main resource is unavailable). The errorCode parameter corresponds to one of the {@code ERROR_*} constants.
     *
     * @param view: The WebView that is initiating the callback.
     * @param errorCode: The error code corresponding to an {@code ERROR_*} value.
     * @param description: A String describing the error.
     * @param failingUrl: The url that failed to load.
     */
    void onReceivedErrorDeprecated(WebView view, int errorCode, String description, String failingUrl);    
    
    /**
     * Notify the host application that an HTTP error has been received from the server while loading a resource.
     *
     * @param view: The WebView that is initiating the callback.
     * @param request: The request of the WebView
     * @param errorResponse : The errorResponse
     */
    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
}
