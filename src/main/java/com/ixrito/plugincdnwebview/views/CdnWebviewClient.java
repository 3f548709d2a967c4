/*
 * Forwards WebView page, resource, error and navigation callbacks to one listener that it holds
 * only through a weak reference, so the client does not keep that listener alive. A navigation to
 * either of two configured personal-data URLs is opened externally, and the WebView does not load
 * it; this check runs before the listener is asked. When the listener takes over a navigation, the
 * isRedirected flag holds back the next page-finished callback until a new page starts. Until
 * setCdnWebviewClientListener is called, each callback runs only the default WebViewClient
 * behaviour.
 */
package com.ixrito.plugincdnwebview.views;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrito.composer.coreapi.utils.MiscUtil;
import com.ixrito.plugincdnwebview.WebviewCDNPlugin;
import com.ixrito.plugincdnwebview.interfaces.CdnWebviewClientListener;

import java.lang.ref.WeakReference;

public class CdnWebviewClient extends WebViewClient {

    /**
     * Starts as an empty reference, so get() returns null and no callback is forwarded until a
     * listener is set.
     */
    private WeakReference<CdnWebviewClientListener> weakRefListener = new WeakReference<>(null);
    /**
     * Set when the listener returns true from shouldOverrideUrlLoading and cleared in
     * onPageStarted; while it is set, onPageFinished is not forwarded.
     */
    private boolean isRedirected;

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if (weakRefListener.get() != null) {
            weakRefListener.get().onLoadResource(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Not forwarded after the listener has taken over a navigation, until the next
        // onPageStarted clears the flag.
        if (!isRedirected && weakRefListener.get() != null) {
            weakRefListener.get().onPageFinished(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Cleared before forwarding, so the finished callback of a freshly started page reaches
        // the listener.
        isRedirected = false;
        if (weakRefListener.get() != null) {
            weakRefListener.get().onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (weakRefListener.get() != null) {
            weakRefListener.get().onReceivedError(view, request, error);
        }
    }

    /**
     * onReceivedHttpError only exists from API level 23, hence the TargetApi annotation.
     */
    @Override
    @TargetApi(23)
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (weakRefListener.get() != null) {
            weakRefListener.get().onReceivedHttpError(view, request, errorResponse);
        }
    }

    /**
     * Replaces any previous listener; passing null detaches the current one.
     */
    public void setCdnWebviewClientListener(CdnWebviewClientListener listener) {
        this.weakRefListener = new WeakReference<>(listener);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String urlDonneesPersNotSecured = WebviewCDNPlugin.getConfiguration("urlDonneesPersonnelles");
        String urlDonneesPersNotSecuredRefonte = WebviewCDNPlugin.getConfiguration("urlDonneesPersonnellesRefonte");

        // Both configuration values must be present, or the check is skipped and even an exact
        // match falls through to the listener. Matching is exact string equality, so a URL that
        // differs only by a trailing slash or a query does not match.
        if (urlDonneesPersNotSecured != null && urlDonneesPersNotSecuredRefonte != null &&
                (url.equals(urlDonneesPersNotSecured) || url.equals(urlDonneesPersNotSecuredRefonte))) {
            MiscUtil.openExternalUrl(url);
            // Returning true stops the WebView from loading the URL itself.
            return true;
        } else if (weakRefListener.get() != null) {
            final boolean result = weakRefListener.get().shouldOverrideUrlLoading(view, url);
            // Remembers the takeover so that onPageFinished is held back until the next page
            // starts.
            if (result) isRedirected = true;
            return result;
        } else {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Variant of onReceivedError that reports an integer error code; the listener receives it
     * through its separate onReceivedErrorDeprecated method.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (weakRefListener.get() != null) {
            weakRefListener.get().onReceivedErrorDeprecated(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Request-based overload of the method above; it applies the same personal-data check and
     * listener rules to the request URL converted to a string.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String urlDonneesPersNotSecured = WebviewCDNPlugin.getConfiguration("urlDonneesPersonnelles");
        String urlDonneesPersNotSecuredRefonte = WebviewCDNPlugin.getConfiguration("urlDonneesPersonnellesRefonte");

        if (urlDonneesPersNotSecured != null && urlDonneesPersNotSecuredRefonte != null &&
                (request.getUrl().toString().equals(urlDonneesPersNotSecured) ||
                        request.getUrl().toString().equals(urlDonneesPersNotSecuredRefonte))) {
            MiscUtil.openExternalUrl(request.getUrl().toString());
            return true;
        } else if (weakRefListener.get() != null) {
            final boolean result = weakRefListener.get().shouldOverrideUrlLoading(view, request);
            if (result) isRedirected = true;
            return result;
        } else {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
