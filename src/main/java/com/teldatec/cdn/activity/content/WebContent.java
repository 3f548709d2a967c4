package com.teldatec.cdn.activity.content;

import com.flurry.android.FlurryAgent;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatec.cdn.activity.TeldatecLog;
import com.teldatec.cdn.activity.R;
import com.teldatec.cdn.activity.activity.MainActivity;
import com.ixrito.composer.coreapi.activities.PrintDialogActivity;
import com.teldatec.cdn.activity.component.menuWeb.OnMenuWebListener;
import com.teldatec.cdn.activity.content.core.AContent;
import com.teldatec.cdn.activity.content.core.HistoryElement;
import com.teldatec.cdn.activity.etranger.listener.MyRelativeLayoutListener;
import com.teldatec.cdn.activity.etranger.widget.MyRelativeLayout;
import com.teldatec.cdn.activity.singleton.CookieSingleton;
import com.teldatec.cdn.activity.singleton.InitParamsSingleton;
import com.teldatec.cdn.activity.singleton.ProfilSingletonV2;
import com.teldatec.cdn.activity.singleton.StateAppSingleton;
import com.teldatec.cdn.activity.singleton.URLSingleton;
import com.teldatec.cdn.activity.singleton.WebServiceSingleton;
import com.teldatec.cdn.activity.statiq.Utile;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.views.utils.FontUtils;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;


import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Fragment that is its own click listener, web-menu listener and keyboard-layout listener, so all
 * of these callbacks land on the same WebView and shared fields.
 */
public class WebContent extends AContent implements OnMenuWebListener, android.view.View.OnClickListener, MyRelativeLayoutListener {
	// URL
	public static final String EXTRA_PAGE_TARGET = "pageExtra";
	/**
	 * Argument key for the URL that is loaded as-is when the page target is 24.
	 */
	public static final String EXTRA_PAGE_URL = "pageUrl";
	public static final String EXTRA_IS_BACK = "isBack";
	public static final String PAGE_TARGET = "pageTarget";

	/**
	 * Holds the offscreen print WebView only until its page finishes loading; it is a different
	 * field from webView.
	 */
	private WebView mWebView;

	protected WebViewType webViewType;
	/**
	 * Static, so the cookie string from the last finished page stays readable after this fragment
	 * is gone; it is overwritten on every onPageFinished.
	 */
	public static String lastCookieStringInWebView;

	/**
	 * Chooses how applyMenuRules reacts: BASIC always hides the menu, RESTIT decides from the URL,
	 * and TRANSAC decides from the connection state. RESTIT and TRANSAC pages also refresh the
	 * login state when they finish loading.
	 */
	public enum  WebViewType {
		WebViewType_BASIC,
		WebViewType_TRANSAC,
		WebViewType_RESTIT,
	}
	
	// Views
	protected WebView webView;
	protected View maskWebView;
	protected RadioButton button_contrats_et_devis;
	protected RadioButton button_declaration;
	protected RadioGroup group_button_assurances;
	protected RadioButton button_nouveau_virement;
	protected RadioButton button_suivi_virement;
	protected TextView txtview_lastCo;
	protected RadioGroup group_button_virements;
	Button btnExportLogs;
	private AlertDialog.Builder alert;
	View activityRootView;
	
	// Vars
	public int pageTarget = 0;
	/**
	 * When true, the go* methods skip addWebHistory so that navigating back does not record the
	 * page again; initView clears it at the end.
	 */
	protected boolean isBack = false;
	/**
	 * Guards showErrorPop so only one connection dialog is open at a time; the dialog's dismiss
	 * listener sets it back to false.
	 */
	boolean isErrorPopShown = false;

	MyRelativeLayout measurer;
	/**
	 * Tracks the last keyboard event from the measurer so repeated appear or disappear callbacks
	 * are handled only once.
	 */
	protected boolean keyboardHidden = true;
	protected int previousKeyboardState;

	protected String pageUrl;
	
	/**
	 * KitKat and later print through the platform PrintManager; older versions write the HTML to a
	 * file and hand it to PrintDialogActivity.
	 */
	private void choosePrintAction(String ressource) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			printContentKitkat(ressource);
		else
			printContent(ressource);
	}
	
	/**
	 * Loads the HTML into a fresh WebView that is never attached to the layout. The print job can
	 * only start once onPageFinished fires, because the print adapter needs the rendered page.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
    private void doWebViewPrint(String htmlDocument) {
        // Create a WebView object specifically for printing
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        	
            @Override
            public void onPageFinished(WebView view, String url) {
            	createWebPrintJob(view);
            	// Drops the held reference once the job has been handed to PrintManager.
            	mWebView = null;
            }
        });

        // Generate an HTML document on the fly:
        webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);

        // Keep a reference to WebView object until we've finished printing
        mWebView = webView;
    }

	/**
	 * Builds the print adapter from the loaded WebView and submits it with default attributes,
	 * under a job name made from the app name and " RIB".
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void createWebPrintJob(WebView webView) {
		PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

		// Creation du document d'impression
		PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

		// Creation du job d'impression
		String jobName = getString(R.string.app_name) + " RIB";
		printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
	}
	
	/**
	 * Wraps an HTML fragment in minimal html and body tags so it renders as a complete document.
	 */
	public void printContentKitkat(String ressource) {
		String finalResultHTML = "<html><body>"
        + ressource
        + "</body></html>";
		
		doWebViewPrint(finalResultHTML);		
	}
	
	/**
	 * Returns true only when the external storage state is MEDIA_MOUNTED; read-only mounts return
	 * false.
	 */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns a hidden folder under the public Documents directory, creating it if needed. The
	 * result of mkdirs is not checked, so the returned File may point to a folder that does not
	 * exist.
	 */
	public static File getCheminPiecesJoints() {
		File file = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString()
						+ "/.CDN_FILES/");

		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}
	
	/**
	 * Printing only happens while external storage is mounted, even though the file goes into the
	 * app cache directory. If the write fails, the stack trace is printed and the print activity
	 * is still launched on the same path.
	 */
	private void printContent(String ressource) {
		if (isExternalStorageWritable()) {
			File htmlDisk = new File(getActivity().getCacheDir().getPath() + File.separator
					+ "export_html_print_content.html");

			try {
				FileOutputStream fos = new FileOutputStream(htmlDisk);
				fos.write(ressource.getBytes());
				fos.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			Intent intent = new Intent(getActivity(), PrintDialogActivity.class);
			intent.setDataAndType(Uri.fromFile(htmlDisk), "text/html");
			intent.putExtra("title", getString(R.string.app_name) + " RIB");
			startActivity(intent);
		}
	}

	/**
	 * Reads email fields from the query string, decoded as ISO-8859-1, and opens a mail chooser.
	 * For a query "email=a&cc=x,y", to becomes "a", cc becomes ["x","y"], subject and body stay
	 * empty, and bcc stays null. When a name repeats, the last value wins. If the URI cannot be
	 * parsed, nothing is sent.
	 */
	private void sendAnEmail(String url) {
		String to = "", subject = "", body = "";
		String[] ccList = null;
		String[] bccList = null;

		List<NameValuePair> qParamsD = null;
		try {
			qParamsD = URLEncodedUtils.parse(new URI(url), "ISO-8859-1");
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return;
		}

		for (NameValuePair p : qParamsD) {
			if (p.getName().equals("email"))
				to = p.getValue();

			if (p.getName().equals("subject"))
				subject = p.getValue();

			if (p.getName().equals("body"))
				body = p.getValue();

			if (p.getName().equals("cc"))
				ccList = p.getValue().split(",");

			if (p.getName().equals("bcc"))
				bccList = p.getValue().split(",");
		}

		// The recipient goes into the mailto URI, so only the email parameter addresses the
		// message directly; cc and bcc travel as extras.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				to, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_CC, ccList);
		intent.putExtra(Intent.EXTRA_BCC, bccList);
		startActivity(Intent.createChooser(intent, "Envoyer un email"));
	}
	
	/**
	 * Shared client that drives loading state, cookies, native link routing and error display for
	 * the main WebView.
	 */
	protected WebViewClient webViewClient = new WebViewClient() {
		// error is set by onReceivedError and read in onPageFinished; loading prevents the mask
		// from being re-shown by redirects within one load; logged records the last login check.
		private boolean error = false, loading = false, logged = false;
		
		// Recreates the app cookies before every resource request, passing the resource URL to the
		// encap cookie, so each sub-request carries current values.
		public void onLoadResource(WebView view, String url) {
			CookieSingleton.getInstance().createSASCookie();
			CookieSingleton.getInstance().createSlotCookie();
			CookieSingleton.getInstance().createEncapCookie(url);
			CookieSingleton.getInstance().createUniqueIDCookie();
			CookieSingleton.getInstance().createVersionCookie();

			MainActivity.addToLogs("onLoadResource (url)" + url);
			MainActivity.addToLogs("current webviewCookies : " + CookieManager.getInstance().getCookie(url));
		}
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			MainActivity.addToLogs("WEBCONTENT onPageStarted : " + url);
			MainActivity.addToLogs("current webviewCookies : " + CookieManager.getInstance().getCookie(url));

			// This path is never shown in the WebView; the fragment switches to native page 1
			// instead.
			if (url.contains("/mobile/instit/TELDATEC.xml")) {
				goToPage(1);
				return;
			}

			// Retour à l'accueil
			if (url.contains("retourHome")) {
				MainActivity.currentContext.goToHome();
				return;
			}

			// The mask is shown only on the first start of a load; later onPageStarted calls
			// before onPageFinished leave it as it is.
			if (!loading) {
				maskWebView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
			}


			loading = true;
			
			// Menu rules run at both start and finish so the menu matches the URL even if the page
			// never finishes.
			applyMenuRules(url);
		}

		// Finishes a load: catches the same special URLs as onPageStarted, stores the user agent
		// and cookies, refreshes the login state on non-BASIC pages, updates the token, then
		// either reveals the page or shows the error dialog.
		public void onPageFinished(WebView view, String url) {
			MainActivity.addToLogs("WebViewClient onPageFinished " + url);
			super.onPageFinished(view, url);

			if (url.contains("/mobile/instit/TELDATEC.xml")) {
				goToPage(1);
				return;
			}

			if (url.contains("retourHome")) {
				MainActivity.currentContext.goToHome();
				return;
			}

			// The cache is cleared after every finished page, and the cache-first mode set in
			// initView is applied on top of this.
			view.clearCache(true);

			// The user agent is copied out so native requests elsewhere can use the same string as
			// the WebView.
			URLSingleton.getInstance().setCurrentUserAgent(webView.getSettings().getUserAgentString());

			lastCookieStringInWebView = CookieManager.getInstance().getCookie(url);
			MainActivity.addToLogs("stored webcontent last cookie : " + lastCookieStringInWebView);
			
			if (webViewType == WebViewType.WebViewType_RESTIT || webViewType == WebViewType.WebViewType_TRANSAC)
				updateLog(url);
			
			loading = false;
			
			// Runs after the cookie snapshot, so the token update sees the cookies of the page
			// that just finished.
			CookieSingleton.getInstance().updateToken();

			// A page whose load reported an error stays hidden behind the mask, and the error
			// dialog is shown instead.
			if (!error) {
				maskWebView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
			else {
				showErrorPop();
				// The flag is reset right after the dialog is shown, so the next load starts with
				// a clean state.
				error = false;
			}

			if (!error) {
				webView.requestFocus();
			}

			applyMenuRules(url);
		}

		// A null URL counts as not logged in without consulting the cookie store.
		protected boolean checkIsLogged(String url) {
			return url != null && CookieSingleton.getInstance().isConnected(url, false);
		}
		
		// Syncs cookies first, then derives the ABD status and login state from the cookies of the
		// given URL; the sync must come first or the checks would read stale cookies.
		protected void updateLog(String url) {
			CookieSingleton.getInstance().updateSync();
			boolean hasABDEAI = CookieSingleton.getInstance().checkABDEAICookie(url);
			StateAppSingleton.getInstance().setABDStatus(hasABDEAI);
			logged = checkIsLogged(url);
		}
	
		protected void showErrorPop() {
			TeldatecLog.d("webcontent", "error => hiding webview");
			
			try {
				// Blank page and transparent background replace the failed content before the
				// dialog appears.
				webView.loadData("<html><body></body></html>", "text/html; charset=UTF-8", "utf-8");
				webView.setBackgroundColor(0);
			} catch(Exception e) {
				TeldatecLog.w(e);
			}
			
			if (!isErrorPopShown) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(getResources().getString(R.string.error_no_connection))
					.setCancelable(false)
					.setNegativeButton(getResources().getString(R.string.error_no_connection_bt_neg), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The dialog's only button closes the content, and only while the
							// fragment is still visible. Otherwise the dialog stays open because
							// setCancelable is false.
							if (WebContent.this != null && WebContent.this.isVisible()) {
								closeContent();
								dialog.dismiss();
							}
						}
					});
				
				AlertDialog dialog = builder.create();
				// Resetting the flag on dismiss lets a later error open a new dialog.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		            @Override
		            public void onDismiss(DialogInterface dialog) {
		            	isErrorPopShown = false;
		            }
		        });
					
				// The flag is set before show() so a second error arriving during display is
				// ignored.
				isErrorPopShown = true;
				dialog.show();
			}
		}

		// Only records the failure; the visible reaction is deferred to onPageFinished, which
		// reads the error flag.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			TeldatecLog.e("", "[WebContent]::onReceivedError >>> Error : " + errorCode + " "+ description + " URL = " + failingUrl);
			
			error = true;
			
			return;
		}
		
		// The error is logged and then handled by the default WebViewClient behaviour, which
		// cancels the load.
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { 
			TeldatecLog.e("", "[WebContent]::onReceivedSslError >>> Error SSL : "+error.toString()); 
			
			super.onReceivedSslError(view, handler, error);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Opens the dialer with the number already filled in, instead of letting the WebView
			// try to load a tel: link.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				intent.putExtra("isResult", true);
				startActivity(intent);
				return true;
			}

			if (url.startsWith("mailto:")) {
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}

			if (url.startsWith("native://mail")) {
				sendAnEmail(url);
				return true;
			}
			
			if (url.startsWith("native://print_this")) {
				choosePrintAction(url.substring(20));
				return true;
			}

			// The three error-page actions redirect the same WebView to URLs from URLSingleton, so
			// the load passes through this client again.
			if (url.startsWith("native://session_expiree")) {
				view.loadUrl(URLSingleton.getInstance().getUrlSessionExpiree());
				return true;
			}

			if (url.startsWith("native://locked_account")) {
				view.loadUrl(URLSingleton.getInstance().getUrlLockedAccount());
				return true;
			}

			if (url.startsWith("native://server_error")) {
				view.loadUrl(URLSingleton.getInstance().getUrlServerError());
				return true;
			}

			// These actions are consumed with no effect so that they do not fall through to a load
			// attempt.
			if (url.startsWith("native://show_retour")) {
				return true;
			}

			if (url.startsWith("native://hide_retour")) {
				return true;
			}

			// Shows the connection-loss dialog directly, without waiting for a failed load.
			if (url.startsWith("native://perteConnexion")) {
				showErrorPop();
				return true;
			}

			// These section shortcuts switch the current WebView to another section without
			// creating a new fragment.
			if (url.startsWith("native://indexCreditHTML4")) {
				goCredits();
				return true;
			}
			if (url.startsWith("native://indexEpargneHTML4")) {
				goEpargne();
				return true;
			}
			if (url.startsWith("native://indexPrelevementsHTML4")) {
				goPrelevement();
				return true;
			}

			if (url.startsWith("native://indexAssuranceProdHasAuth")) {
				goAssurances();
				return true;
			}

			if (url.startsWith("native://indexSinistreProdHasAuth")) {
				goDeclarationSinistre();
				return true;
			}
			if (url.startsWith("native://indexTDBHasAuth")) {
				goCompte();
				return true;
			}

			// Answers the page through a JavaScript callback with true or false, depending on
			// whether a launch intent exists for the package.
			if (url.startsWith("native://checkAppliSinistreInstallee")) {
				String CDN_PKG = "com.cdn";
				PackageManager pm = BasePlugin.getPluginContext().getApplication().getPackageManager();
				Intent app = pm.getLaunchIntentForPackage(CDN_PKG);
				// The boolean is concatenated into the script, so the page receives a literal true
				// or false argument.
				view.loadUrl("javascript:(callback_checkAppliSinistreInstallee)(" + (app != null ? true : false) + ")");
				return true;
			}

			// Launches the claims app when it is installed; otherwise opens its store page.
			if (url.startsWith("native://startAppliNativeSinitre")) {
				String SINISTRE_APP_MKT_PAGE = InitParamsSingleton.getInstance().getAndroidPackage();
				Intent app = BasePlugin.getPluginContext().getApplication().getPackageManager().getLaunchIntentForPackage(SINISTRE_APP_MKT_PAGE);
				if(app != null){
					MainActivity.currentContext.startActivity(app);
				} else {
					try {
						MainActivity.currentContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SINISTRE_APP_MKT_PAGE)));
					} catch (ActivityNotFoundException anfe) {
						MainActivity.currentContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + SINISTRE_APP_MKT_PAGE)));
					}
				}
				return true;
			} else if(url.startsWith("native://wsProfil")) {
				getProfil();
				return true;
			} else if(url.startsWith("native://wsCep")) {
				getCep();
				return true;
			} else if(url.startsWith("native://authent_OK")) {
				MainActivity.currentContext.showDeco();
				StateAppSingleton.getInstance().setIsConnected(true);
				return true;
			} else if(url.startsWith("native://authent_KO")) {
				MainActivity.currentContext.hideDeco();
				StateAppSingleton.getInstance().setIsConnected(false);
				return true;
			} else if(url.startsWith("native://pdf")) {
				Uri link = Uri.parse(url);
				String fileName = link.getQueryParameter("name");
				String fileContent = link.getQueryParameter("content");
				Utile.openPdfFromNativeUri(fileName,fileContent);
				return true;
			}else if(url.startsWith("native")) {
				return true;
			}

			return false;
		}
	};

	/**
	 * Each section method hides the header groups, tells the menu which section is active (when
	 * the parent fragment is MainActivity), then loads the section URL. goCredits uses menu code
	 * 500.
	 */
	private void goCredits()
	{
		hideGroupButton();
		MainActivity.addToLogs("WebContent goCredits");

		// The menu is refreshed only when the parent fragment is a MainActivity; the refresh
		// itself goes through the static currentContext.
		if (getParentFragment() instanceof MainActivity) {
			MainActivity.currentContext.menuFragment.refreshCurrentActivity(500);
		}

		webView.loadUrl(URLSingleton.getInstance().getUrlCredits());
	}

	private void goEpargne()
	{
		hideGroupButton();
		MainActivity.addToLogs("WebContent goEpargne");

		if (getParentFragment() instanceof MainActivity) {
			MainActivity.currentContext.menuFragment.refreshCurrentActivity(501);
		}

		webView.loadUrl(URLSingleton.getInstance().getUrlEpargne());
	}

	private void goPrelevement()
	{
		hideGroupButton();
		MainActivity.addToLogs("WebContent goPrelevement");

		if (getParentFragment() instanceof MainActivity) {
			MainActivity.currentContext.menuFragment.refreshCurrentActivity(502);
		}

		webView.loadUrl(URLSingleton.getInstance().getUrlPrelevement());
	}

	/**
	 * Example: on a RESTIT page whose URL has confidence_level=prlg and contains
	 * pageCommerciale=true, isPrlg is true and the menu is hidden. The same URL with any other
	 * level shows the menu, unless it contains "/instit/xwrinp", which always hides it.
	 */
	public void applyMenuRules(String url){
		if (webViewType == WebViewType.WebViewType_BASIC) {
			hideMenu();
		} else if (webViewType == WebViewType.WebViewType_RESTIT) {
			String mode = Utile.extractParamFromUrl(url, "confidence_level");
			boolean isPrlg = "prlg".equals(mode);

			if (url.contains("/instit/xwrinp") ||
					(isPrlg && (url.contains("_pageLabel=cdn_mobile_page_commerciale") ||
							    url.contains("pageCommerciale=true"))))
				hideMenu();
			else
				showMenu();
		} else if (webViewType == WebViewType.WebViewType_TRANSAC) {
			// Affichage du menu si on est connecté
			if (StateAppSingleton.getInstance().getIsConnected())
				showMenu();
			else
				hideMenu();
		}
	}

	/**
	 * Steps back through the WebView's own history first and returns to home only when that
	 * history is empty.
	 */
	public void backPressed() {
		if (webView.canGoBack())
			webView.goBack();
		else
			MainActivity.currentContext.goToHome();
	}
	
	/**
	 * Both web-service calls are triggered from page links; the results are handled inside
	 * WebServiceSingleton.
	 */
	protected void getCep() {
		MainActivity.addToLogs("WebContent getCep");
		WebServiceSingleton.getInstance().getCep();
	}
	
	protected void getProfil() {
		MainActivity.addToLogs("WebContent getProfil");
		WebServiceSingleton.getInstance().getProfil();
	}

	public WebViewType getWebViewType() {
		return webViewType;
	}
	
	/**
	 * Opens insurance contracts: selects the left radio button with its "on" drawable and white
	 * text, greys the other one, logs a Flurry event, then loads the URL.
	 */
	protected void goAssurances() {
		hideGroupButton();
		MainActivity.addToLogs("WebContent goAssurances");
		
		if (getParentFragment() instanceof MainActivity) {
			MainActivity.currentContext.menuFragment.refreshCurrentActivity(1001);
		}
		
		pageTarget = 1001;
		
		updateTitleBar();
		group_button_assurances.setVisibility(View.VISIBLE);
		button_contrats_et_devis.setTextColor(getResources().getColor(R.color.white));
		button_contrats_et_devis.setChecked(true);
		button_contrats_et_devis.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.assurances_contrats_on));
		button_declaration.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
		button_declaration.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.assurances_declaration_off));
		
		FlurryAgent.logEvent(getString(R.string.flurry_ass_contrats_et_devis));
		
		// Stopping the current load first keeps its finish callback from running menu and cookie
		// logic against the URL being replaced.
		webView.stopLoading();
		webView.loadUrl(URLSingleton.getInstance().getUrlAssurances());

		// When called during back navigation, isBack is true and the history is not extended.
		if (!isBack)
			StateAppSingleton.getInstance().addWebHistory(1001);

		// The back key is bound on the root view here, but on the WebView in
		// goDeclarationSinistre. Each call replaces the previous listener, and back only goes back
		// inside the WebView.
		activityRootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					webView.goBack();
					return true;
				}
				else
					return false;
			}
		});
	}
	
	/**
	 * Login page: it sets no page target and adds no history entry, unlike the other sections.
	 */
	protected void goAuthentif() {
		hideGroupButton();
		MainActivity.addToLogs("WebContent goAuthentif");
		
		webView.loadUrl(URLSingleton.getInstance().getUrlAuthentif());
	}
	
	/**
	 * Records history under code 12 but does not update pageTarget or the title bar.
	 */
	protected void goCode() {
		hideGroupButton();
		MainActivity.addToLogs("WebContent goCode");
		
		if (getParentFragment() instanceof MainActivity) {
			MainActivity.currentContext.menuFragment.refreshCurrentActivity(12);
		}
		
		webView.loadUrl(URLSingleton.getInstance().getUrlCode());
		
		if (!isBack)
			StateAppSingleton.getInstance().addWebHistory(12);
	}
	
	/**
	 * Account section, code 8, which is also the default target when no arguments are passed.
	 */
	protected void goCompte() {
		MainActivity.addToLogs("WebContent goCompte");
		
		if (getParentFragment() instanceof MainActivity) {
			MainActivity.currentContext.menuFragment.refreshCurrentActivity(8);
		}
		
		pageTarget = 8;
		
		updateTitleBar();
		hideGroupButton();
		webView.loadUrl(URLSingleton.getInstance().getUrlCompte());
		
		if (!isBack)
			StateAppSingleton.getInstance().addWebHistory(8);
	}
	
	/**
	 * Mirror of goAssurances with the declaration button selected. It shares code 1001, so a saved
	 * target reopens on contracts, not declaration.
	 */
	protected void goDeclarationSinistre() {
		hideGroupButton();
		MainActivity.addToLogs("WebContent goDeclarationSinistre");
		
		if (getParentFragment() instanceof MainActivity) {
			MainActivity.currentContext.menuFragment.refreshCurrentActivity(1001);
		}
		
		pageTarget = 1001;
		
		updateTitleBar();
		group_button_assurances.setVisibility(View.VISIBLE);
		button_contrats_et_devis.setTextColor(getResources().getColor(R.color.bleu_plus_sombre));
		button_contrats_et_devis.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.assurances_contrats_off));
		button_declaration.setTextColor(getResources().getColor(R.color.white));
		button_declaration.setChecked(true);
		button_declaration.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.assurances_declaration_on));
		
		FlurryAgent.logEvent(getString(R.string.flurry_ass_declaration_de_sinistre));
		
		webView.stopLoading();
		webView.loadUrl(URLSingleton.getInstance().getUrlAssurancesSinistre());
		
		if (!isBack)
			StateAppSingleton.getInstance().addWebHistory(1001);

		webView.setOnKeyListener(new View.OnKeyListener() {
		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		        	WebContent.this.webView.goBack();
		            return true;
		        }
		        else
		            return false;
		    }
		});
	}
	
	protected void goMention() {
		hideGroupButton();
		MainActivity.addToLogs("WebContent goMention");
		
		if (getParentFragment() instanceof MainActivity) {
			MainActivity.currentContext.menuFragment.refreshCurrentActivity(13);
		}
		
		webView.loadUrl(URLSingleton.getInstance().getUrlMention());
	}
	
	/**
	 * Same header as goVirement but with the tracking button selected. It shares code 9, so a
	 * restored target opens a new transfer rather than tracking.
	 */
	protected void goSuiviVirement() {
		hideGroupButton();
		MainActivity.addToLogs("WebContent goVirement");
		
		if (getParentFragment() instanceof MainActivity) {
			MainActivity.currentContext.menuFragment.refreshCurrentActivity(9);
		}
		
		pageTarget = 9;

		updateTitleBar();
		group_button_virements.setVisibility(View.VISIBLE);
		button_nouveau_virement.setTextColor(getResources().getColor(R.color.bleu_intermediaire));
		button_nouveau_virement.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.virements_nouveau_off));
		button_suivi_virement.setTextColor(getResources().getColor(R.color.white));
		button_suivi_virement.setChecked(true);
		button_suivi_virement.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.virements_suivi_on));
		
		FlurryAgent.logEvent(getString(R.string.flurry_vir_suivi));
		
		webView.stopLoading();
		webView.loadUrl(URLSingleton.getInstance().getUrlSuiviVirement());

		if (!isBack)
			StateAppSingleton.getInstance().addWebHistory(9);
	}
	
	/**
	 * Reloads the whole view for another target. isBack is set first so the go* method that
	 * initView calls does not record history for this move.
	 */
	public void goToURL(int target) {
		MainActivity.addToLogs("WebContent goToURL " + Integer.toString(target));

		pageTarget = target;
        isBack = true;
		initView();
	}
	
	protected void goVirement() {
		hideGroupButton();
		MainActivity.addToLogs("WebContent goVirement");
		
		if (getParentFragment() instanceof MainActivity) {
			MainActivity.currentContext.menuFragment.refreshCurrentActivity(9);
		}
		
		pageTarget = 9;

		updateTitleBar();
		group_button_virements.setVisibility(View.VISIBLE);
		button_nouveau_virement.setTextColor(getResources().getColor(R.color.white));
		button_nouveau_virement.setChecked(true);
		button_nouveau_virement.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.virements_nouveau_on));
		button_suivi_virement.setTextColor(getResources().getColor(R.color.bleu_intermediaire));
		button_suivi_virement.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.virements_suivi_off));
		
		FlurryAgent.logEvent(getString(R.string.flurry_vir_nouveau));
		
		webView.stopLoading();
		webView.loadUrl(URLSingleton.getInstance().getUrlVirement());

		if (!isBack)
			StateAppSingleton.getInstance().addWebHistory(9);
	}
	
	/**
	 * Both header groups are hidden; a go* method that needs one shows it again afterwards.
	 */
	public void hideGroupButton() {
		group_button_virements.setVisibility(View.GONE);
		group_button_assurances.setVisibility(View.GONE);
	}
	
	/**
	 * Only logs and records GONE in previousKeyboardState; it changes no view.
	 */
	protected void hideMenu() {
		TeldatecLog.d("MENU", "hide");		
		previousKeyboardState = View.GONE;
	}
	
	
	/**
	 * Seeds the cookie jar before the first load. The encap cookie is built here without a URL,
	 * while onLoadResource builds it per resource URL.
	 */
	protected void initCookie() {
		MainActivity.addToLogs("WebContent initCookie");
		CookieSingleton.getInstance().createSASCookie();
		CookieSingleton.getInstance().createSlotCookie();
		CookieSingleton.getInstance().createEncapCookie();
		CookieSingleton.getInstance().createUniqueIDCookie();
		CookieSingleton.getInstance().createVersionCookie();
		CookieSingleton.getInstance().loadJPC();
	}
	
	/**
	 * A missing bundle or a target of 0 falls back to 8; pageUrl is read only when a non-zero
	 * target was given.
	 */
	protected void initExtra(Bundle extras) {
		MainActivity.addToLogs("WebContent initExtra");
		// Récupération des parametres passés via les arguments
		if (extras != null && extras.getInt(EXTRA_PAGE_TARGET) != 0) {
			pageTarget = extras.getInt(EXTRA_PAGE_TARGET);
			pageUrl = extras.getString(EXTRA_PAGE_URL);
		}
		else
			pageTarget = 8;
	}
	
	/**
	 * Configures the WebView and routes pageTarget to its loader. It must run after setupView,
	 * because it uses the views found there.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		MainActivity.addToLogs("WebContent handleLocation");
		// The base setup runs before the client and settings are applied, so the first load uses
		// this fragment's client.
		super.initView();

		// Définition de notre client
		webView.setWebViewClient(webViewClient);
		
		// Paramétrage du webView
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		// Cached content is preferred over the network, and the app cache is enabled with a
		// maximum size of 0.
		webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCacheMaxSize(0);
		webView.getSettings().setDomStorageEnabled(true);

		// Cookies are created before the first load so the first request carries them.
		initCookie();

		// Each known target sets the WebViewType before loading, because the client's callbacks
		// read it on the first load.
		if (pageTarget == 13) {
			webViewType = WebViewType.WebViewType_BASIC;
			goMention();
			hideMenu();
		}
		else if (pageTarget == 500) {
			webViewType = WebViewType.WebViewType_TRANSAC;
			goCredits();
		}

		else if (pageTarget == 1001) {
			webViewType = WebViewType.WebViewType_TRANSAC;
			goAssurances();
		}
		else if (pageTarget == 24) {
			// Target 24 loads the URL from the arguments unchanged; a null pageUrl is passed
			// straight to loadUrl.
			webViewType = WebViewType.WebViewType_BASIC;
			webView.loadUrl(pageUrl);
		}
		else if (pageTarget == 9) {
			webViewType = WebViewType.WebViewType_TRANSAC;
			goVirement();
		}
		else if (pageTarget == 12) {
			webViewType = WebViewType.WebViewType_TRANSAC;
			goCode();
		}
		else if (pageTarget == 8) {
			webViewType = WebViewType.WebViewType_TRANSAC;
			goCompte();
		}
		else if (pageTarget == 47) {
			webViewType = WebViewType.WebViewType_RESTIT;
			// Target 47 is the only POST, and it is sent with a null body.
			webView.postUrl(URLSingleton.getInstance().getUrlSolde(), null);
			MainActivity.addToLogs("[Webview] Posting to " + URLSingleton.getInstance().getUrlSolde());
		}
		else if (pageTarget == 501) {
			webViewType = WebViewType.WebViewType_TRANSAC;
			goEpargne();
		}
		else if (pageTarget == 502) {
			webViewType = WebViewType.WebViewType_TRANSAC;
			goPrelevement();
		}
		else {
			// Any unknown target falls back to the login page as a TRANSAC view with the menu
			// hidden.
			webViewType = WebViewType.WebViewType_TRANSAC;
			goAuthentif();
			hideMenu();
		}

		// Cleared here so that later user navigation records history again after a goToURL call.
		isBack = false;

		// Focus
		webView.requestFocus();
	}
	
	public void loadProfilFinished() {
		MainActivity.addToLogs("WebContent loadProfilFinished");
	}

	/**
	 * The export button and the four header radio buttons all share this listener; each button
	 * maps to its go* method.
	 */
	@Override
	public void onClick(View view) {
		
		if (view == btnExportLogs) {
			MainActivity.exportLogs();
		}
		
		else if 		(view == button_nouveau_virement) 		{ goVirement(); } 
		else if (view == button_suivi_virement) 		{ goSuiviVirement(); } 
		else if (view == button_contrats_et_devis) 		{ goAssurances(); }
		else if (view == button_declaration) 			{ goDeclarationSinistre(); }
	}

	/**
	 * Web menu entries. Codes 8, 9 and 500 update pageTarget before loading, while code 12 does
	 * not.
	 */
	@Override
	public void onClickMenuWebButton(int pageTarget) {
		switch (pageTarget) {
			case 8:
				this.pageTarget = pageTarget;
				goCompte();
				break;

			case 9:
				this.pageTarget = pageTarget;
				goVirement();
				break;

			// Targets 10 and 11 leave the WebView for native pages; one history entry is removed
			// first.
			case 10:
				MainActivity.currentContext.removeFromHistory(1);
				goToPage(10);
				break;
				
			case 11:
				MainActivity.currentContext.removeFromHistory(1);
				goToPage(11);
				break;
				
			case 12:
				goCode();
				break;

			case 500:
				this.pageTarget = pageTarget;
				goCredits();
				break;

			default:
				break;
		}
	}

	/**
	 * Shows a toast only when a hardware keyboard is attached or removed; soft keyboards do not
	 * trigger it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		TeldatecLog.d("CONFIGURATION", "CHANGED");
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			Toast.makeText(getActivity(), "keyboard visible", Toast.LENGTH_SHORT).show();

		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			Toast.makeText(getActivity(), "keyboard hidden", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Order matters: the layout is inflated, arguments are read, views are bound, and then a
	 * history-saved target may override the argument target before initView loads the page.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity.addToLogs("WebContent onCreateView");
		// Récupération de la vue
		view = inflate(inflater, container, R.layout.content_web);

		// Arguments give the first pageTarget; the history bundle below can replace it.
		initExtra(getArguments());

		// Initialisation de la vue et des listeners
		setupView();

		FontUtils.applyCustomFont(view, FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()), FontUtils.TYPEFACE.HelveticaNeuelMedEx(getActivity()));

		// A target saved by savePageTarget into the newest history entry takes priority, so
		// returning to this entry reopens the same section.
		HistoryElement last = MainActivity.currentContext.getHistoryByOrder(0);
		if (last != null && last.getBundle() != null && last.getBundle().containsKey("pageTarget")) {
			this.pageTarget = last.getBundle().getInt("pageTarget");
		}
		
		// BASIC is only the starting value; initView replaces it for every target.
		webViewType = WebViewType.WebViewType_BASIC;

		txtview_lastCo = (TextView) view.findViewById(R.id.txtview_lastCo);
		txtview_lastCo.setVisibility(View.INVISIBLE);

		// The page load starts during view creation.
		initView();

		return view;
	}
	
	/**
	 * Stops any load in progress before the view hierarchy is torn down, so callbacks do not run
	 * against destroyed views.
	 */
	@Override
	public void onDestroyView() {
		webView.stopLoading();
		super.onDestroyView();
	}

	@Override
	public void onDisconnect() {
		webView.stopLoading();
		super.onDisconnect();
	}

	/**
	 * The measurer layout reports keyboard changes. Only the first event of each kind is logged,
	 * and no menu view is changed.
	 */
	@Override
	public void onKeyboardAppear(MyRelativeLayout mListener) {
		if (keyboardHidden) {
			TeldatecLog.d("MENU", "kb hide");
			keyboardHidden = false;
		}
	}

	@Override
	public void onKeyboardDisappear(MyRelativeLayout mListener) {
		if (!keyboardHidden) {
			TeldatecLog.d("MENU", "kb show");
			keyboardHidden = true;
		}
	}
	
	/**
	 * Restores pan mode when the fragment leaves, so other screens are not resized by the
	 * keyboard.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onPause() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onPause();
	}

	/**
	 * Resize mode while visible lets the WebView shrink above the soft keyboard instead of being
	 * covered by it.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onResume() {
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onResume();
	}
	
	/**
	 * The target is saved into history, not into outState; onCreateView reads it back from there.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		savePageTarget();
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Writes pageTarget under the "pageTarget" key of the newest history entry, creating its
	 * bundle if needed. Nothing is saved when there is no history.
	 */
	protected void savePageTarget() {
		HistoryElement last = MainActivity.currentContext.getHistoryByOrder(0);
		if (last == null)
			return;
		
		if (last.getBundle() == null)
			last.setBundle(new Bundle());
		
		last.getBundle().putInt("pageTarget", this.pageTarget);
	}
	
	/**
	 * Binds views by id and wires their listeners. It must run after the layout is inflated into
	 * view, and before initView and any go* method uses these fields.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void setupView() {
		MainActivity.addToLogs("WebContent setupView");
		super.setupView();
		
		webView = (WebView) view.findViewById(R.id.web_webView);
		maskWebView = view.findViewById(R.id.web_maskWebView);
		
		btnExportLogs = (Button) view.findViewById(R.id.btnExportLogs);
		
		// The measurer reports keyboard appear and disappear events back to this fragment.
		measurer = (MyRelativeLayout)view.findViewById(R.id.measurer);
		measurer.setListener(this);
		
		// The export button is bound and listened to but starts invisible.
		btnExportLogs.setVisibility(View.INVISIBLE);
		btnExportLogs.setOnClickListener(this);
		
		// assurance header
		button_contrats_et_devis = (RadioButton) view.findViewById(R.id.button_contrats_et_devis);
		button_declaration = (RadioButton) view.findViewById(R.id.button_declaration);
		group_button_assurances = (RadioGroup) view.findViewById(R.id.group_button_assurances);
		button_contrats_et_devis.setOnClickListener(this);
		button_declaration.setOnClickListener(this);
		
		// Virement header
		button_nouveau_virement = (RadioButton) view.findViewById(R.id.button_nouveau_virement);
		button_suivi_virement = (RadioButton) view.findViewById(R.id.button_suivi_virement);
		group_button_virements = (RadioGroup) view.findViewById(R.id.group_button_virements);		
		button_nouveau_virement.setOnClickListener(this);
		button_suivi_virement.setOnClickListener(this);

		activityRootView = view.findViewById(R.id.activityRoot);

	}
	
	/**
	 * May be called off the main thread; the work is posted to the UI thread because it changes
	 * the label.
	 */
	public void showLastCo() {
		getActivity().runOnUiThread(new Runnable() {
		    public void run() {
				String lastCo = ProfilSingletonV2.getInstance().getLastConnection();
				
				String creaLocal = "";
				// Converts the stored yyyyMMddHHmmss timestamp to day/month/year with hour and
				// minutes. If parsing fails, the label shows the prefix with an empty date.
				SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy à HH'h'mm");
				try {
					creaLocal = out.format(in.parse(lastCo));
				} catch (ParseException e) {
					TeldatecLog.w(e);
				}
				txtview_lastCo.setText("Dernière connexion le " + creaLocal);
				txtview_lastCo.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_last_co_in);
				// The label is visible only while the slide-in animation runs and is hidden again
				// when it ends.
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						txtview_lastCo.setVisibility(View.INVISIBLE);
					}
				});
				txtview_lastCo.startAnimation(anim);
		    }
		});
	}
	
	/**
	 * Like hideMenu, it only logs and stores VISIBLE in previousKeyboardState.
	 */
	protected void showMenu() {
		TeldatecLog.d("MENU", "show");		
		previousKeyboardState = View.VISIBLE;
	}

}
