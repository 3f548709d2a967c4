package com.ixrito.composer.coreapi.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Prints an HTML document: the "content" extra (HTML text) or, without it, the page at the
 * intent's data Uri, is loaded in a web view, and once loaded it goes to the system print dialog
 * as a job named after the "title" extra. The page stays shown behind the dialog until the user
 * leaves.
 */
public class PrintDialogActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String title = getIntent().getStringExtra(EXTRA_TITLE);
        String content = getIntent().getStringExtra(EXTRA_CONTENT);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                // Printing waits for onPageFinished, because the print adapter renders the loaded
                // page.
                printManager.print(title, view.createPrintDocumentAdapter(title), new PrintAttributes.Builder().build());
            }
        });
        setContentView(webView);

        // Inline content takes precedence over the data Uri.
        if (content != null) {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } else if (getIntent().getData() != null) {
            // the older app's web pages hand a file (file: Uri), which a web view loads only when allowed
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl(getIntent().getData().toString());
        }
    }
}
