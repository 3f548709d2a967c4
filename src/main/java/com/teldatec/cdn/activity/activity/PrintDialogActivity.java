package com.teldatec.cdn.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Prints the HTML document of the intent's data through the system print service; the "title"
 * extra names the print job.
 */
public class PrintDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String title = getIntent().getStringExtra("title");
		final WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
				printManager.print(title, view.createPrintDocumentAdapter(title), null);
				finish();
			}
		});
		webView.getSettings().setAllowFileAccess(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getData().toString());
	}
}
