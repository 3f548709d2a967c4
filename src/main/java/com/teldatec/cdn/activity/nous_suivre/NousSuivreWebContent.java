/*
 * Shows a configured social network page inside an in-app WebView. onCreateView inflates the
 * layout, setupView configures the WebView and the buttons, then loadView reads the network from
 * the fragment arguments and loads the matching URL. Back navigation, from either the back button
 * or the hardware back key, posts a Handler message that calls goBack, and the back button closes
 * the content when there is no history. Load errors are recorded in the shared error flag by
 * onReceivedError and acted on in onPageFinished, which blanks the page and shows a non-cancelable
 * no-connection dialog, at most one at a time thanks to isErrorPopShown.
 */
package com.teldatec.cdn.activity.nous_suivre;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.content.core.AContent;
import com.ixrito.pluginocitofeatures.TeldatecFeaturesPlugin;

/**
 *  Contenu web de la fonctionnalité 'Nous suivre'.
 */
public class NousSuivreWebContent extends AContent implements OnClickListener{


	protected LinearLayout layout_web_content;
	protected WebView webview_nous_suivre;
	protected TextView text_nous_suivre_title;
	protected ImageButton bt_back;
	protected ImageButton bt_close;
	protected LinearLayout web_maskWebView;
	/**
	 * True while the connection error dialog is on screen; the dialog's dismiss listener resets it
	 * so a later error can show the dialog again.
	 */
	boolean isErrorPopShown = false;
	/**
	 * Set by onReceivedError, then read and cleared by onPageFinished, so each failed load leads
	 * to one error-handling pass.
	 */
	private boolean error = false;

	@Override
	protected void initView() {
		super.initView();
	}

	protected void loadView() {
		// Without arguments, or without the TYPE_SOCIAL_NETWORK key, there is nothing to load, so
		// the content closes itself.
		if (getArguments() == null || getArguments().get("TYPE_SOCIAL_NETWORK") == null) {
			closeContent();
			return;
		}

		// The stored int is an ordinal of NousSuivreContent.TYPE_SOCIAL_NETWORK, e.g. 1 maps to
		// TWITTER; a value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		NousSuivreContent.TYPE_SOCIAL_NETWORK type = NousSuivreContent.TYPE_SOCIAL_NETWORK.values()[getArguments().getInt("TYPE_SOCIAL_NETWORK")];

		String url = "";

		// Each case sets the title for its network and stops any load still running before
		// starting the configured URL.
		switch (type) {
		case FACEBOOK:
			text_nous_suivre_title.setText(getResources().getString(R.string.nous_suivre_sur_facebook));
			webview_nous_suivre.stopLoading();
			url = TeldatecFeaturesPlugin.getConfiguration("urlFacebook");
			webview_nous_suivre.loadUrl(url);
			break;
		case TWITTER:
			text_nous_suivre_title.setText(getResources().getString(R.string.nous_suivre_sur_twitter));
			webview_nous_suivre.stopLoading();
			url = TeldatecFeaturesPlugin.getConfiguration("urlTwitter");
			webview_nous_suivre.loadUrl(url);
			break;
		case LINKEDIN:
			text_nous_suivre_title.setText(getResources().getString(R.string.nous_suivre_sur_linkedin));
			webview_nous_suivre.stopLoading();
			url = TeldatecFeaturesPlugin.getConfiguration("urlLinkedIn");
			webview_nous_suivre.loadUrl(url);
			break;
		}
	}

	/**
	 * Message code 1 is the only one handled, and it steps the WebView back one page on a later
	 * pass of this handler's looper, after the caller's stopLoading has returned.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				webview_nous_suivre.goBack(); // intercept back
			}
		}
	};


	@Override
	public void onClick(View view) {
		if (view == bt_back){
			webview_nous_suivre.stopLoading();
			// With history the WebView steps back a page; otherwise the back button leaves the
			// content entirely.
			if (webview_nous_suivre.canGoBack()) {
				handler.sendEmptyMessage(1);
			} else {
				closeContent();
			}
		}  else if (view == bt_close) {
			webview_nous_suivre.stopLoading();
			closeContent();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflate(inflater, container, R.layout.content_nous_suivre_webview);

		setupView();

		loadView();

		return view;
	}

	@Override
	public void onPause() {
		// Pausing and resuming the WebView together with the fragment keeps page activity in step
		// with the screen's lifecycle.
		webview_nous_suivre.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		initView();
		super.onResume();
		webview_nous_suivre.onResume();
	}

	@Override
	protected void setupView() {
		super.setupView();

		layout_web_content = (LinearLayout)view.findViewById(R.id.nous_suivre_webview_content);
		web_maskWebView = (LinearLayout) view.findViewById(R.id.web_maskWebView);
		text_nous_suivre_title = (TextView)view.findViewById(R.id.nous_suivre_title);
		webview_nous_suivre = (WebView)view.findViewById(R.id.nous_suivre_webview);
		// From KitKat on, the WebView renders on a hardware layer; older versions use a software
		// layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview_nous_suivre.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else webview_nous_suivre.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// JavaScript is enabled for the social pages, password saving is turned off, and caching
		// follows the default rules with the app cache enabled at a maximum size of 0.
		webview_nous_suivre.getSettings().setJavaScriptEnabled(true);
		webview_nous_suivre.getSettings().setSavePassword(false);
		webview_nous_suivre.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview_nous_suivre.getSettings().setAppCacheEnabled(true);
		webview_nous_suivre.getSettings().setAppCacheMaxSize(0);

		webview_nous_suivre.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The loading mask is hidden after every finished page, but the WebView is shown
				// only when no error was recorded during this load.
				web_maskWebView.setVisibility(View.GONE);
				if (!error) {
					view.setVisibility(View.VISIBLE);
				} else  {
				   showErrorPop();
				   error = false;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Hides the failed page and records the error; the dialog itself waits until
				// onPageFinished.
				view.setVisibility(View.INVISIBLE);
				error = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// A detached fragment cannot use getResources, so in that state the WebView is
				// left to load the URL itself.
				if (!isAdded())
					return false;

				// Twitter-scheme URLs go to an external app, with the Play Store page as fallback
				// when no activity handles them; http-scheme URLs get the default handling inside
				// the WebView; returning true blocks any other URL.
				if (url.startsWith(getResources().getString(R.string.twitter_urlScheme))) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.twitter.android")));
					}
				} else if (url.startsWith(getResources().getString(R.string.http_urlSheme))) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				return true;
			}
		});



        webview_nous_suivre.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back key-down with history available is consumed; everything else returns
                // false so the default key handling, such as leaving the screen, still runs.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webview_nous_suivre.canGoBack()) {
                    webview_nous_suivre.stopLoading();
                    handler.sendEmptyMessage(1);
                    return true;
                }
                return false;
            }
        });

		bt_back = (ImageButton)view.findViewById(R.id.btn_back);
		bt_close = (ImageButton)view.findViewById(R.id.btn_close);

		bt_back.setOnClickListener(this);
		bt_close.setOnClickListener(this);
	}

    protected void showErrorPop() {

        // Loading about:blank replaces the error page before either the dialog or the view is
        // shown.
        webview_nous_suivre.loadUrl("about:blank");

        if (!isErrorPopShown) {

            isErrorPopShown = true;

            AlertDialog.Builder dialogbuilder =
                    new AlertDialog.Builder(getActivity());

            //Set the dialog message
            dialogbuilder.setMessage(R.string.error_no_connection);

            //Do not dismiss the dialog when the user taps outside it
            dialogbuilder.setCancelable(false);

            //Add listener for the dialog's negative button
            dialogbuilder.setNegativeButton(getResources().getString(R.string.error_no_connection_bt_neg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The content closes and the dialog is dismissed only while the
                            // fragment is still visible; otherwise the tap leaves the dialog open.
                            if (NousSuivreWebContent.this != null && NousSuivreWebContent.this.isVisible()) {
                                closeContent();
                                dialog.dismiss();
                            }
                        }
                    });


            //Create the dialog and show it
            AlertDialog connectionErrorDialog = dialogbuilder.create();

            // Clearing the flag on dismiss lets the next load error show the dialog again.
            connectionErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    isErrorPopShown = false;
                }
            });

            connectionErrorDialog.show();
        } else  {
            // While a dialog is already up, the content's root view is made visible instead of
            // stacking a second dialog.
            view.setVisibility(View.VISIBLE);
        }
    }
}
