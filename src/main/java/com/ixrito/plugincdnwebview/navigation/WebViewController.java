package com.ixrito.plugincdnwebview.navigation;


import rx.schedulers.Schedulers;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.cookies.CookieStore;
import com.ixrito.composer.coreapi.cookies.SocleCookieManager;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.navigation.BaseWebViewController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.utils.MiscUtil;
import com.ixrito.plugincdnwebview.CDNJSBridgeInterface;
import com.ixrito.plugincdnwebview.R;
import com.ixrito.plugincdnwebview.WebviewCDNPlugin;
import com.ixrito.plugincdnwebview.helpers.WebviewErrorHelper;
import com.ixrito.plugincdnwebview.interfaces.CdnWebviewClientListener;
import com.ixrito.plugincdnwebview.interfaces.JsBridgeListener;
import com.ixrito.plugincdnwebview.observers.WebviewObserver;
import com.ixrito.plugincdnwebview.utils.WebviewCDNUtils;
import com.ixrito.plugincdnwebview.views.CdnWebviewClient;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * <p>
 * A fragment hosting a webview to display a url.
 * <p>
 * The url to load is given by the arguments['url'] or arguments['insideUrl'],
 * a local asset file may be given by the arguments['localFileName'].
 * <p>
 */
public class WebViewController extends BaseWebViewController implements CdnWebviewClientListener, JsBridgeListener {

    /**
     * Injected as a javascript: url so the page's setNativeInteractionMethod receives a function
     * forwarding (method, parameters) to the CDNApp interface added in configureWebviewSettings;
     * it is re-run on each resource load, page finish and resume, so a page that reloads gets the
     * hook again.
     */
    private static final String JS_NATIVE_INTERACTION =
            "javascript:setNativeInteractionMethod( function(method, parameters){ CDNApp.callMethod(method,parameters); });";

    /**
     * Action name matched in handleOtherCalls; that branch adds no parameters, so its command runs
     * with an empty bundle through runCompatibilityRequest.
     */
    public static final String NATIVE_INDEX_SOUSCRIRE_ABANDON = "abandonnerSouscrire";

    public static final String NATIVE_INDEX_SOUSCRIRE_PROD_HAS_AUTH = "indexSouscrireProdHasAuth";

    public static final String NATIVE_SIMULATEUR_EPARGNE_LOGEMENT = "simulateur_epargne_logement";

    public static final String NATIVE_SIMULATEUR_LIVRET_EPARGNE = "simulateur_livret_epargne";

    public static final String NATIVE_INDEX_RENDEZ_VOUS = "indexRendezvous";

    public static final String NATIVE_INDEX_MAIL = "mail:";

    public static final String URL_SOUSCRIRE = "mobile/ihmins/rich/modules/souscription/index.html";

    /**
     * "hide_retour" action name
     */
    private static final String PCW_HIDE_RETOUR = "hide_retour";
    /**
     * "show_retour" action name
     */
    private static final String PCW_SHOW_RETOUR = "show_retour";

    /**
     * "/retourHome_appli.xml" action name - Back to application home
     */
    private static final String PCW_URL_BACK_TO_HOME = "/retourHome_appli.xml";
    /**
     * "wsProfil" method name
     */
    private static final String PCW_WS_PROFIL = "wsProfil";
    /**
     * "native" url scheme
     */
    private static final String PCW_NATIVE_SCHEME = "native";
    /**
     * "open_browser" method name
     */
    private static final String PCW_OPENBROWSER_METHOD = "open_browser";
    /**
     * "mail" method name
     */
    public static final String PCW_MAIL_METHOD = "mail";
    /**
     * "pdf" method name
     */
    private static final String PCW_PDF_METHOD = "pdf";
    /**
     * "authent_KO" method name
     */
    private static final String PCW_AUTHENT_KO = "authent_KO";
    /**
     * "authent_OK" method name
     */
    private static final String PCW_AUTHENT_OK = "authent_OK";

    /**
     * "print_this" action name
     */
    public static final String PCW_PRINT_METHOD = "print_this";

    /**
     * Particuliers market
     */
    private static final String PART_IDMARCHE = "Particuliers";

    /**
     * Professionnels market
     */
    private static final String PRO_IDMARCHE = "Professionnels";

    /**
     * Entreprises market
     */
    private static final String ENT_IDMARCHE = "Entreprises";

    /**
     * Maps a redirect url returned by CdnRedirectionsCommand to a menu item id; when the url is
     * found, runCompatibilityRedirectionsCommand simulates a click on that item instead of loading
     * the url.
     */
    private static final HashMap<String, String> mapIdentifier = new HashMap<>();

    /**
     * Paths relative to wsBaseUrl; for these pages, while no isAuth global is set, the existing
     * Jpc EAI cookies are removed before a fresh one is added, while other pages only get one
     * added.
     */
    private static final List<String> mapMainUrl;
    static
    {
        // Both paths map to the same menu id, so either redirect opens the same item; keys must
        // match the redirect url exactly, fragment included.
        mapIdentifier.put("/mobile/instit/rich/modules/auth/index.html#mod/tdb","cdnAccounts");
        mapIdentifier.put("/mobile/ihmins/rich/modules/tdb/index.html","cdnAccounts");

        mapMainUrl = new ArrayList<>();
        mapMainUrl.add("/icd/zdb/index.html");
        mapMainUrl.add("/icd/ztb_synthese/tdb/index.html");
        mapMainUrl.add("/icd/zvo/#saisieVirement");
        mapMainUrl.add("/icd/zop_cartes/index.html");
    }


    /**
     * Keyed by a fragment of wsBaseUrl; handleUri takes the value of the first key contained in
     * the base url and builds its two portal host prefixes from it.
     */
    private static Map<String,String> appToAppHash = new HashMap<>();
    static{
        appToAppHash.put("smc","smc");
        appToAppHash.put("banque-nuger","nuger");
        appToAppHash.put("banque-kolb","kolb");
        appToAppHash.put("banque-laydernier","laydernier");
        appToAppHash.put("banque-rhone-alpes","rhone-alpes");
        appToAppHash.put("banque-courtois","courtois");
        appToAppHash.put("credit-du-nord","credit-du-nord");
        appToAppHash.put("sdbm","sdbm");
        appToAppHash.put("tarneaud","tarneaud");
    }

    /**
     * The base url of the web services ("wsBaseUrl" configuration).
     */
    private String baseUrl;

    private String localFilename;

    /**
     * Text view filled and animated by showLastConnexion after a successful wsProfil result.
     */
    private TextView lastConnectionTextView;

    /**
     * Holds the offscreen view created by printHtml; each call replaces the previous one.
     */
    private WebView printWebView;

    /**
     * The webview client which forwards the webview events to this controller.
     */
    private CdnWebviewClient cdnWebViewClient;

    /**
     * Callback receiving the result of a commandRequest and calling the matching javascript function.
     */
    private final Observer<Pair<String, String>> compatibilityCommandObserver = new Observer<Pair<String, String>>()
    {
        @Override
        public void onCompleted()
        {
            // empty implementation
        }

        // Errors from the command chain are dropped here, so a failing command leaves the page
        // without any javascript callback.
        @Override
        public void onError(final Throwable e)
        {
            // empty implementation
        }

        @Override
        public void onNext(final Pair<String, String> p)
        {
            // The first value is used as the javascript function name and the second as its
            // argument text.
            String url = p.first;
            String data = p.second;
            // Both must be non-empty; a result with no callback name or no data calls nothing in
            // the page.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(data))
            {
                executeJsOnWebpage(url, data);
            }
        }
    };

    /**
     * the {@link ProgressBar} object to show loading progress.
     */
    private ProgressBar progressBar;

    /**
     * Counts wsProfil retries; incremented by scheduleGetWsProfil and reset to 0 only by a
     * successful authent_OK.
     */
    private int currentCountRepetitionSchedulerProfil = 0;

    /**
     * Retries go on while the counter is at most this value; with 3, a run of failures triggers
     * retries at counts 0 to 3, four in all, before stopping.
     */
    private int MAX_COUNT_REPETITION_SCHEDULER_PROFIL = 3;

    /**
     * Http method: "GET" or "POST".
     */
    private String method;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkParameters()
    {
        // Resolves the {wsBaseUrl} and {urlLegalNotice} placeholders in the insideUrl argument, so
        // the cookie helpers below see the final address.
        urlPath = getAndFormatUrl();
        // Optional; when set and the formatted url is not an http address, loadUrl shows this
        // asset instead.
        localFilename = getArguments().getString("localFileName");

        // The plugin's title string is the fallback when no headerTitle argument is given.
        String defaultValue = BasePlugin.getPluginContext().getApplication()
                .getString(R.string.plugincdnwebview_title);
        headerTitle = getArguments().getString("headerTitle", defaultValue);
        // Bundle.getString with a default also returns GET when the key maps to null; any value
        // other than POST makes loadUrlWithMethod use a plain GET load.
        method = getArguments().getString("method", "GET");

        // Cookies are seeded for the target host before anything loads; getHost derives the host
        // from the formatted url.
        WebviewCDNUtils.addProvenance(WebviewCDNPlugin.getConfiguration("wsBaseUrl"),urlPath);
        WebviewCDNUtils.addAppVersion(WebviewCDNPlugin.getConfiguration("wsBaseUrl"), urlPath);
        WebviewCDNUtils.addUTICookie(WebviewCDNUtils.getHost(urlPath));
        WebviewCDNUtils.addEuConsentCookie(WebviewCDNPlugin.getConfiguration("wsBaseUrl"), urlPath);

        CdnLog.d("WebViewController", "____ URL PATH: " + urlPath);
        // The Jpc EAI cookie handling applies only while no isAuth global has been shared.
        if(BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth") == null)
        {
            // replace removes every occurrence of wsBaseUrl, leaving the path to compare with
            // mapMainUrl; e.g. the base url plus /icd/zdb/index.html gives /icd/zdb/index.html, a
            // listed page, so old cookies are removed first.
            if (mapMainUrl.contains(urlPath.replace(WebviewCDNPlugin.getConfiguration("wsBaseUrl"), ""))) {
                WebviewCDNUtils.removeJpcEAICookies(WebviewCDNUtils.getHost(urlPath));
                WebviewCDNUtils.addJpcEAICookie(WebviewCDNUtils.getHost(urlPath));
            } else {
                WebviewCDNUtils.addJpcEAICookie(WebviewCDNUtils.getHost(urlPath));
            }
        }
        // SAS cookies for the host are removed on every call, whatever the auth state.
        WebviewCDNUtils.removeSASCookies(WebviewCDNUtils.getHost(urlPath));

        // && binds tighter than ||: valid when insideUrl was given and resolves to a non-empty
        // url, or when a local file name and a method are present; since method defaults to GET, a
        // local file name alone is enough unless method was set to an empty string.
        return getArguments().containsKey("insideUrl") && !TextUtils.isEmpty(urlPath)
                || !TextUtils.isEmpty(localFilename) && !TextUtils.isEmpty(method);
    }

    /**
     * Returns ENT once the hasConnectedOnce preference holds any non-empty value, otherwise null;
     * loadUrl passes it as inbentaMarche outside the PRO_PRI environment.
     */
    protected String getStatusClientEnt()
    {
        String hasConnect = WebviewCDNUtils.getPreference("hasConnectedOnce");
        boolean clientHasConnect = !TextUtils.isEmpty(hasConnect);
        return clientHasConnect ? "ENT" : null;
    }

    /**
     * Maps the marche preference to the inbenta market code: 01 gives PRI, 02 gives PRO; a
     * missing, empty or any other value, 03 included, gives null.
     */
    protected String getStatusClientProPri()
    {
        String market = WebviewCDNUtils.getPreference("marche");
        if (TextUtils.isEmpty(market))
        {
            return null;
        }
        if ("01".equals(market))
        {
            return "PRI";
        }
        if ("02".equals(market))
        {
            return "PRO";
        }
        return null;
    }

    /**
     * Same marche preference, mapped to the names used by the cdnNVDRed entry: 01 Particuliers, 02
     * Professionnels, 03 Entreprises; anything else gives null, which makes loadUrl add no market
     * parameter.
     */
    protected String getStatusClientProPriMarket()
    {
        String market = WebviewCDNUtils.getPreference("marche");
        if (market != null && !TextUtils.isEmpty(market))
        {
            if ("01".equals(market))
            {
                return PART_IDMARCHE;
            }
            if ("03".equals(market))
            {
                return ENT_IDMARCHE;
            }
            if ("02".equals(market))
            {
                return PRO_IDMARCHE;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // new Handler() binds to the looper of the thread running onCreateView, before any view
        // exists.
        handler = new Handler();

        //getting the url linked given as parameter of the fragment
        if(getArguments().getString("url") != null &&
                !getArguments().getString("url").isEmpty())
        {
            // Same cookie seeding as checkParameters, applied to the raw url argument without
            // placeholder substitution.
            urlPath = getArguments().getString("url");
            WebviewCDNUtils.addProvenance(WebviewCDNPlugin.getConfiguration("wsBaseUrl"),urlPath);
            WebviewCDNUtils.addAppVersion(WebviewCDNPlugin.getConfiguration("wsBaseUrl"), urlPath);
            WebviewCDNUtils.addUTICookie(WebviewCDNUtils.getHost(urlPath));
            WebviewCDNUtils.addEuConsentCookie(WebviewCDNPlugin.getConfiguration("wsBaseUrl"), urlPath);
            // Overwrites insideUrl so the url argument is the one loadUrl later reads back through
            // getAndFormatUrl.
            getArguments().putString("insideUrl",urlPath);
            // Same Jpc EAI rule as checkParameters: listed main pages get their old cookies
            // removed before a new one is added.
            if(BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth") == null) {
                if (mapMainUrl.contains(urlPath.replace(WebviewCDNPlugin.getConfiguration("wsBaseUrl"), ""))) {
                    WebviewCDNUtils.removeJpcEAICookies(WebviewCDNUtils.getHost(urlPath));
                    WebviewCDNUtils.addJpcEAICookie(WebviewCDNUtils.getHost(urlPath));
                } else {
                    WebviewCDNUtils.addJpcEAICookie(WebviewCDNUtils.getHost(urlPath));
                }
            }
        }

        // Only inflates the layout; views are looked up and the webview configured in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cookies are persisted for wsBaseUrl before the webview is torn down, as is also done on
        // pause.
        CookieStore.getInstance().persistCookies(WebviewCDNPlugin.getConfiguration("wsBaseUrl"));
        WebviewCDNUtils.addProvenance(WebviewCDNPlugin.getConfiguration("wsBaseUrl"),urlPath);
        // ensures that this webview stops to load content.
        if (webView != null)
        {
            // stopLoading before destroy halts pending loads; nulling the field makes later
            // callbacks and the matching block in the other teardown method skip it.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
        cdnWebViewClient = null;
    }

    /**
     * Runs the same teardown as onDestroy; whichever runs first destroys the webview and the null
     * checks make the other skip it.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // ensures that this webview stops to load content.
        if (webView != null)
        {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
        cdnWebViewClient = null;
    }

    /**
     * JsBridgeListener entry point; hands the function name and data to executeJsOnWebpage.
     */
    @Override
    public void onExecuteJs(String url, String data)
    {
        this.executeJsOnWebpage(url, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onHandleOtherCall(String url, JSONObject options)
    {
        // Results of the dispatched command go to compatibilityCommandObserver, which calls back
        // into the page.
        this.handleOtherCalls(url, options, compatibilityCommandObserver);
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        CdnLog.d("WebViewController", "onLoadResource");
        try
        {
            // The injection runs on every resource load, not only once per page, so the hook is
            // set as early as the page allows; a failure is only logged.
            webView.loadUrl(JS_NATIVE_INTERACTION);
        }
        catch (Exception e)
        {
            CdnLog.i("WebViewController", e.getMessage());
        }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Clears the webview cache, disk files included, after every finished page, so the next
        // load fetches fresh content.
        view.clearCache(true);
        if (progressBar != null)
        {
            progressBar.setVisibility(View.GONE);
        }
        CdnLog.d("WebViewController", "** webview page finished: " + url);
        // Injects the bridge hook again once the document is complete.
        view.loadUrl(JS_NATIVE_INTERACTION);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        if (progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
            // Fallback that hides the spinner 5000 ms after the page starts even when
            // onPageFinished never comes; a new Handler is made per page start, so earlier
            // fallbacks still fire.
            final Runnable runnable = new Runnable() {
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            };

            // To make sure the progressBar is removed anyway after 5 seconds
            Handler handler = new Handler();
            handler.postDelayed(runnable, 5000);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (webView != null)
        {
            // pauseTimers is process-wide: it pauses layout, parsing and javascript timers of
            // every WebView, not only this one, and onResume reverses it.
            webView.pauseTimers();
        }

        // Cookies are persisted for wsBaseUrl and the provenance marker re-added each time the
        // fragment pauses.
        CookieStore.getInstance().persistCookies(WebviewCDNPlugin.getConfiguration("wsBaseUrl"));
        WebviewCDNUtils.addProvenance(WebviewCDNPlugin.getConfiguration("wsBaseUrl"),urlPath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPostExecuteRequest()
    {
        // Paired with onPreExecutRequest: sends show_loading_view=false after each request,
        // whatever url the start call carried.
        hideMainLoadingView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreExecutRequest(String url)
    {
        // Only the configuration/saveToNative url shows the main loading view; other requests show
        // nothing but still trigger the hide event afterwards.
        showMainLoadingViewOnValidatingBackdoor(url);
        CdnLog.d("WebViewController", "onPreExecutRequest");
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
    {
        //network is not available
        showNoInternetConnectionErrorPopup();

        // technical error
        if (request.isForMainFrame())
        {
            // Main-frame failures with unknown, timeout or redirect-loop codes raise the technical
            // popup; any other code or a subresource failure is only logged. If the no-connection
            // popup above was shown, alertIsShown makes this one return early.
            if  (error.getErrorCode() == WebViewClient.ERROR_UNKNOWN)
            {
                showTechnicalErrorPopup();
            } else if (error.getErrorCode() == WebViewClient.ERROR_TIMEOUT)
            {
                showTechnicalErrorPopup();
            } else if (error.getErrorCode() == WebViewClient.ERROR_REDIRECT_LOOP)
            {
                showTechnicalErrorPopup();
            }
        }

        // Logging runs for every error, main frame or not.
        WebviewErrorHelper.logErrorToOds23AndAbove(request, error);

        CdnLog.d("WebViewController", "onReceivedError");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedErrorDeprecated(WebView view, int errorCode, String description, String failingUrl)
    {
        // Path used before API 23: shows the no-connection popup when offline and logs, with no
        // technical popup for any code.
        showNoInternetConnectionErrorPopup();
        WebviewErrorHelper.logErrorToOdsBefore23(failingUrl, errorCode, description);
        CdnLog.d("WebViewController", "onReceivedErrorDeprecated");
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(23)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        int code = errorResponse.getStatusCode();
        CdnLog.d("WebViewController", "onReceivedHttpError code = " + code);
        // Only main-frame responses count; a 404 on an image, for example, leaves the page shown.
        if (request.isForMainFrame())
        {
            // 400, 404, 500 and 503 raise the technical popup; other statuses, such as 401 or 403,
            // are only logged.
            if ( (HttpURLConnection.HTTP_BAD_REQUEST == code)
                    || (HttpURLConnection.HTTP_NOT_FOUND == code)
                    || (HttpURLConnection.HTTP_INTERNAL_ERROR == code)
                    || (HttpURLConnection.HTTP_UNAVAILABLE == code))
            {
                showTechnicalErrorPopup();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (webView != null)
        {
            // Restarts the timers paused in onPause and re-injects the bridge hook into the
            // current page.
            webView.resumeTimers();
            webView.loadUrl(JS_NATIVE_INTERACTION);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Must be called after the view (res/layout/fragment_webview.xml) is inflated.
        progressBar = view.findViewById(R.id.progressBar);
        // webView is an inherited field shared with the base controller; every step below depends
        // on it being set here.
        webView = view.findViewById(R.id.webPage);

        //init the last connection return textview
        lastConnectionTextView = view.findViewById(R.id.txtview_lastCo);

        // init of the CdnWebviewClient
        cdnWebViewClient = new CdnWebviewClient();
        // The client must exist before configureWebviewSettings, which installs it on the webview;
        // this controller is its listener for page events.
        cdnWebViewClient.setCdnWebviewClientListener(this);

        //to check the connection state clicking at the webview
        setWebviewTouchListener();

        // Also adds the CDNApp interface, so the bridge is in place before the first page loads.
        configureWebviewSettings();

        // The first load waits for this chain: the app-version cookie step, then
        // setWebviewUserAgent, then doOnCompleted; if any step emits an error, doOnCompleted does
        // not run and nothing is loaded.
        WebviewCDNUtils.addBddfStyleAppVersionCookie()
                .flatMap(setWebviewUserAgent(WebviewCDNPlugin.getConfiguration("wsBaseUrl")))
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Cookie acceptance is switched on just before the first load.
                        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
                        loadUrl();
                    }
                })
                .subscribe(new DefaultObserver<>());
    }

    /**
     * Prints the given html content.
     *
     * @param data the html content to print
     */
    public void printHtml(String data) {
        //Create a webview whose client starts the print job once the page is loaded
        WebView view = new WebView(this.getContext());
        // Kept in a field so the detached view stays reachable until its page has loaded.
        printWebView = view;

        // Navigation inside the print view stays in that view: both overloads return false so the
        // webview loads the url itself.
        view.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @TargetApi(24)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            /**
             * Triggers an Android print job for the loaded view
             * @param view
             * @param url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                // The print job starts only after the html has loaded, so the adapter prints the
                // rendered content.
                CdnLog.i("WebViewController", "page finished loading " + url);
                createWebPrintJob(view);
            }
        });
        //Loads the html data given into the webview
        view.loadDataWithBaseURL(null, data, "text/HTML", "UTF-8", null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true stops the webview from loading the url; handleUri returns true for links
        // handled natively or sent outside the app.
        return this.handleUri(Uri.parse(url));
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        // Same path for API 24 and above, using the request's already parsed url.
        return this.handleUri(request.getUrl());
    }

    /**
     * Build the url in adding wsBaseUrl if needed
     * And call the method to load it
     *
     * @param url The url to add wsBaseUrl
     */
    private void buildUrlAndLoadIt(String url)
    {
        // baseUrl is refreshed from configuration on every call, even when the url is empty, so
        // later handleUri checks use the current value.
        baseUrl = WebviewCDNPlugin.getConfiguration("wsBaseUrl");

        if (TextUtils.isEmpty(url))
        {
            //If url is null or empty, don't do anything
            return;
        }

        // Any url starting with http, https included, is loaded as given; others are appended to
        // the base url, e.g. /page.html becomes the base url plus /page.html with no separator
        // added.
        if (url.startsWith("http"))
        {
            //If url already starts with an 'http' maybe it has the wsBaseUrl yet
            goToUrl(url);
            return;
        }

        //Build the url with the wsBaseUrl and the url given
        goToUrl(baseUrl + url);
    }

    /**
     * Method to call the 'OpenActivateBioPopinCommand' to make the biometric activation popin appear
     */
    private void callActivateBioTokenPopin()
    {
        // Runs OpenActivateBioPopinCommand; the identity flatMap only passes its result on to
        // WebviewObserver.
        CommandRequest openActivateBioRequest =
                new CommandRequest(WebviewCDNPlugin.getConsumedCommand("OpenActivateBioPopinCommand"));
        BasePlugin.getPluginContext().runCommand(openActivateBioRequest)
                .flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
                    @Override
                    public Observable<ActionResult> call(ActionResult result)
                    {
                        return Observable.just(result);
                    }
                })
                .subscribe(new WebviewObserver<ActionResult>());
    }

    /**
     * Configure the Webview settings.
     * Necessary with js module.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void configureWebviewSettings()
    {
        // Does nothing when the layout has no webview: client, settings and bridge are all
        // skipped.
        if (webView != null)
        {
            // This {@link WebViewClient} is responsible for watching interesting URL events in the WebView
            // And start/stop the progress bar because of it.
            webView.setWebViewClient(cdnWebViewClient);

            // Configure the webview settings
            configureWebView();

            // to use the application cache directory as webview app cache
            String cacheDir = BasePlugin.getPluginContext().getApplication().getApplicationContext().getCacheDir().getAbsolutePath();
            // The application cache dir becomes the webview app cache path before the app cache is
            // enabled.
            if (cacheDir != null)
            {
                webView.getSettings().setAppCachePath(cacheDir);
            }
            webView.getSettings().setAppCacheEnabled(true);


            // to authorize JavaScript interface with the webview
            @SuppressLint("JavascriptInterface")
            final CDNJSBridgeInterface js = new CDNJSBridgeInterface(this);
            // The name CDNApp must match the object called by JS_NATIVE_INTERACTION; the bridge
            // receives this controller, which implements JsBridgeListener.
            webView.addJavascriptInterface(js, "CDNApp");

            // to avoid illegal access
            webView.getSettings().setAllowFileAccess(false);
        }
    }

    @SuppressLint("NewApi")
    private void createWebPrintJob(WebView webView) {

        // Builds a print adapter from the given view, the offscreen one from printHtml, and
        // submits it under the job name cdnDocument with default attributes, leaving the choices
        // to the system print dialog.
        PrintManager printManager = (PrintManager)
                getContext().getSystemService(Context.PRINT_SERVICE);

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

        String jobName = "cdnDocument";

        PrintJob printJob = printManager.print(
                jobName,
                printAdapter,
                new PrintAttributes.Builder().build()
        );
    }

    /**
     * Method to execute js on webpage
     *
     * @param url The url
     * @param data The data to put in javascript param
     */
    private void executeJsOnWebpage(String url, String data)
    {
        // Nothing runs once the webview has been destroyed and the field nulled.
        if (webView != null)
        {
            // Builds a javascript: url calling the given function with the data as its argument
            // text; e.g. cb and {a:1} give javascript:cb({a:1}). data is inserted as is, so it
            // must already be a valid javascript expression.
            url = String.format("javascript:%s(%s)", url, data);
            webView.loadUrl(url);
            CdnLog.d("WebViewController", "Javascript called in page: " + url);
        }
    }

    /**
     * Format url
     *
     * @return url or EMPTY if url can not be formated
     */
    private String getAndFormatUrl()
    {
        // Empty string when insideUrl is absent or empty, which callers treat as no remote url.
        String url = getArguments().getString("insideUrl", "");
        if (!TextUtils.isEmpty(url))
        {
            // Also sets the baseUrl field used later by handleUri and scheduleGetWsProfil; e.g.
            // {wsBaseUrl}/a.html becomes the base url followed by /a.html.
            baseUrl = WebviewCDNPlugin.getConfiguration("wsBaseUrl");
            // an URL templater may declare parameters to allow this
            // fragment to adapt urls depending to the application
            // configurations.
            return url.replaceAll("\\{wsBaseUrl\\}", baseUrl).replaceAll("\\{urlLegalNotice\\}", WebviewCDNPlugin.getConfiguration("urlLegalNotice"));
        }
        return "";
    }

    /**
     * Method to go to an url
     *
     * @param url The url
     */
    private void goToUrl(String url)
    {
        // Logs and skips when called before onViewCreated or after teardown.
        if (webView == null)
        {
            CdnLog.e("WebViewController", "Cannot load url [" + url + "] because mWebview is null.");
            return;
        }

        // A url that MiscUtil cannot turn into a Uri is dropped silently; the string, not the Uri,
        // is what gets loaded.
        Uri uri = MiscUtil.strUrlToUri(url);
        if (uri != null)
        {
            loadUrlWithMethod(url);
        }
    }

    /**
     * Handle the calls to native system (sms, call,...)
     *
     * @param url
     *         The url
     * @return true if requested system is handled
     */
    private boolean handleNativeSystemCalls(String url)
    {
        CommandRequest commandRequest = null;

        // mailto: and sms: links only pick a command here; they are dispatched by the shared code
        // after the chain.
        if (url.startsWith("mailto:"))
        {
            commandRequest =
                    new CommandRequest(WebviewCDNPlugin.getConsumedCommand("NativeMailToCommand"));
        }
        else if (url.startsWith("tel:"))
        {
            // tel: links run at once with the text after the prefix as the to parameter, e.g.
            // tel:0123 gives to=0123.
            commandRequest =
                    new CommandRequest(WebviewCDNPlugin.getConsumedCommand("NativeCallCommand"));
            Map<String, String> params = new HashMap<>();
            String phoneNumber = url.replace("tel:", "");
            // An empty number runs no command but still returns true, so the webview does not try
            // to open the tel: link.
            if (!phoneNumber.isEmpty())
            {
                params.put("to", phoneNumber);
                commandRequest.setParameters(WebviewCDNUtils.mapToBundle(params));
                BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new WebviewObserver<ActionResult>());
            }
            return true;
        }
        else if (url.startsWith("sms:") || url.startsWith("smsto:"))
        {
            commandRequest =
                    new CommandRequest(WebviewCDNPlugin.getConsumedCommand("NativeSMSCommand"));
        }
        else if (url.equals(PCW_NATIVE_SCHEME + "://" + NATIVE_INDEX_SOUSCRIRE_PROD_HAS_AUTH))
        {
            commandRequest =
                    new CommandRequest(WebviewCDNPlugin.getConsumedCommand("IndexSouscrireProdHasAuthCommand"));
            BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new WebviewObserver<ActionResult>());
            return true;
        }
        else if (url.equals(PCW_NATIVE_SCHEME + "://" + NATIVE_SIMULATEUR_EPARGNE_LOGEMENT))
        {
            commandRequest =
                    new CommandRequest(WebviewCDNPlugin.getConsumedCommand("SimulateurEpargneLogementCommand"));
            BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new WebviewObserver<ActionResult>());
            return true;
        }
        else if (url.equals(PCW_NATIVE_SCHEME + "://" + NATIVE_SIMULATEUR_LIVRET_EPARGNE))
        {
            commandRequest = new CommandRequest(WebviewCDNPlugin.getConsumedCommand("SimulateurLivretEpargneCommand"));
            BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new WebviewObserver<ActionResult>());
            return true;
        }
        else if (url.equals(PCW_NATIVE_SCHEME + "://" + NATIVE_INDEX_RENDEZ_VOUS))
        {
            commandRequest = new CommandRequest(WebviewCDNPlugin.getConsumedCommand("indexRendezvousCommand"));
            BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new WebviewObserver<ActionResult>());
            return true;
        }
        else if (url.startsWith(PCW_NATIVE_SCHEME + "://" + NATIVE_INDEX_MAIL))
        {
            // Falls through to the shared dispatch, so the query parameters of the native mail url
            // become the command's parameters.
            commandRequest = new CommandRequest(WebviewCDNPlugin.getConsumedCommand("indexMailTabCommand"));
        }
        else if (url.startsWith(PCW_NATIVE_SCHEME))
        {
            // not AndroidSchedulers mail, not a call and not a sms
            handleOtherCalls(url, null, compatibilityCommandObserver);
            // Any other native url goes to handleOtherCalls with no options and is reported as
            // handled.
            return true;
        }
        else
        {
            // Not a native or system scheme: false lets handleUri go on with its portal checks.
            return false;
        }

        // dispatch the commandRequest which will handle this call
        Uri intent = MiscUtil.strUrlToUri(url);
        // If the url cannot be parsed, the chosen command is dropped and false is returned,
        // letting the webview try the link itself.
        if (intent != null)
        {
            // create a bundle which represent the commandRequest parameters and add to the commandRequest
            // (reading the parameter names is what sends sms: and mailto: links to their own parsing)
            Map<String, String> params = WebviewCDNUtils.getUriQueryParameters(intent.toString(), true);
            commandRequest.setParameters(WebviewCDNUtils.mapToBundle(params));

            BasePlugin.getPluginContext().runCommand(commandRequest).subscribe(new WebviewObserver<ActionResult>());
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * This method handle all the native calls except native open browser, native mail, native tel and native sms
     *
     * @param url
     * @param options
     * @param callback
     *         to call back the results
     */
    private void handleOtherCalls(String url, JSONObject options, final Observer<Pair<String, String>> callback)
    {
        // First check if routine is "Back to main application"
        if (url.startsWith(PCW_URL_BACK_TO_HOME))
        {
            // display the main screen and stop any execution.
            BasePlugin.getPluginContext().navigateTo(NavigationRequest.BACK_TO_SCREEN).subscribe();
            // Back-to-home is checked before the action is parsed, so it works even for urls
            // carrying no action.
            return;
        }

        // Then check specific cases
        // retrieve action from URL
        final String action = WebviewCDNUtils.getActionFromUrl(url);

        // Stop routine if we do not have any valid action to match
        if (action == null)
        {
            // Raised when getActionFromUrl finds no action; neither onHandleOtherCall nor
            // handleNativeSystemCalls catches it.
            throw new IllegalArgumentException("A valid action is mandatory. Cannot proceeed routine.");
        }

        // Indicate that we do not inmplement param_native command yet
        if (action.equals(PCW_HIDE_RETOUR) || action.equals(PCW_SHOW_RETOUR))
        {
            // hide_retour and show_retour are accepted but only logged, with no command run.
            CdnLog.d("WebViewController", "[ hide_retour or show_retour not handled yet --> " + url);
            return;
        }

        // Manage Action request and redirections
        if (WebviewCDNUtils.isActionUrlAllowed(action, WebviewCDNPlugin.getConfiguration("WebViewAllowedNativeActions")))
        {
            // Handle allowed action links
            final Bundle parameters = new Bundle();
            // Parsed with false; the pdf branch parses again with true and replaces this map.
            Map<String, String> urlParameters =
                    WebviewCDNUtils.getUriQueryParameters(url, false);
            // Allowed actions build a parameter bundle per action; allowed actions not listed
            // below keep an empty bundle and run without parameters.
            if (PCW_PRINT_METHOD.equals(action))
            {
                final String content = StringUtils.substringAfter(url,  PCW_PRINT_METHOD + (url.contains(PCW_PRINT_METHOD+":") ? ":" : "?"));
                // push everything after print_this: to the data bundle
                if (!TextUtils.isEmpty(content))
                {
                    parameters.putString("contentToPrint", content);
                }
                else
                {
                    CdnLog.d("WebViewController", "Unable to print: the content is empty or null");
                }
            }
            else if (PCW_MAIL_METHOD.equals(action))
            {
                String decodedUrl = WebviewCDNUtils.urlDecode(url);
                if (!decodedUrl.startsWith("native"))
                {
                    decodedUrl = "native://" + decodedUrl;
                }

                // Retrieving native routine mail parameters
                Map<String, String> mailParams = WebviewCDNUtils.getUriQueryParameters(decodedUrl, true);
                String email = mailParams.get("email");
                final String subject = mailParams.get("subject");
                final String body = mailParams.get("body");

                // Body is required; email and subject may be missing and are then stored as null.
                if (body == null)
                {
                    CdnLog.d("WebViewController", "The body has no value. Cannot proceed further.");
                    return;
                }

                // Add mail parameters to bundle
                parameters.putString("recipient", email);
                parameters.putString("subject", subject);
                parameters.putString("body", body);
            }
            else if (PCW_PDF_METHOD.equals(action))
            {
                // Retrieving native routine pdf parameters
                urlParameters = WebviewCDNUtils.getUriQueryParameters(url, true);
                // A null map stops the pdf routine before any command runs.
                if (urlParameters == null)
                {
                    return;
                }

                // Add pdf parameters to bundle
                parameters.putString("name", urlParameters.get("name"));
                parameters.putString("content", urlParameters.get("content"));
            }
            else if (PCW_OPENBROWSER_METHOD.equals(action))
            {
                // open_browser passes only the value parameter, taken from the map parsed with
                // false.
                if (urlParameters==null)
                {
                    return;
                }

                // Add 'openBrowser' parameters to bundle
                parameters.putString("value", urlParameters.get("value"));
            }
            else if (NATIVE_INDEX_SOUSCRIRE_PROD_HAS_AUTH.equals(action))
            {
                // nothing to do
            }
            else if (NATIVE_INDEX_SOUSCRIRE_ABANDON.equals(action))
            {
                // nothing to do
            }

            // The wsCep call is delayed
            if (action.equals("wsCep")) {
                // wsCep runs 3000 ms later on the webview's queue; any other allowed action is
                // posted to run on the ui thread's next pass. Both runnables read the same final
                // bundle.
                CdnLog.i("WebViewController", "Before WSCEP call");
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CdnLog.i("WebViewController", "Will DO WSCEP call");

                        // Run compatibility action command
                        if (parameters.isEmpty())
                        {
                            // An empty bundle goes through runCompatibilityRequest, which passes
                            // null params.
                            runCompatibilityRequest(action).subscribe(callback);
                        }
                        else
                        {
                            runCompatibilityRequestWithParams(action, parameters).subscribe(callback);
                        }
                    }
                }, 3000);
            }
            else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Run compatibility action command
                        if (parameters.isEmpty())
                        {
                            runCompatibilityRequest(action).subscribe(callback);
                        }
                        else
                        {
                            runCompatibilityRequestWithParams(action, parameters).subscribe(callback);
                        }
                    }
                });
            }
        }
        else
        {
            // Run compatibility redirections command
            Observable<ActionResult> redirect = runCompatibilityRedirectionsCommand(action);

            // Actions outside the allowed list go to the redirections command; its work happens
            // inside flatMap, so nothing runs without this subscription.
            redirect.subscribe(new WebviewObserver<ActionResult>());
        }
    }

    /**
     * Do special handling for some links.
     *
     * @param uri
     * @return true if uri has been handled
     */
    private boolean handleUri(Uri uri)
    {
        // A null uri is reported as handled, so the webview loads nothing.
        if (uri == null)
        {
            return true;
        }

        // Native and system schemes are handled before the portal check below.
        if (handleNativeSystemCalls(uri.toString()))
        {
            return true;
        }

        try {
            String appUrl;
            String appUrlUat;
            String apphash = "";
            String baseUrl = this.baseUrl;
            String urlPath = this.urlPath;

            // The value of the first key found in baseUrl becomes the hash; with no match it stays
            // empty and the two prefixes below have an empty host part.
            for (Map.Entry<String, String> entry : appToAppHash.entrySet()) {
                if(baseUrl.contains(entry.getKey())) {
                    apphash = entry.getValue();
                    break;
                }
            }

            // UAT and production prefixes built from the hash; they join the two fixed portal
            // prefixes in the checks below.
            appUrlUat = "https://m."+apphash+".portal.uat.bank.example/";
            appUrl = "https://m."+apphash+".portal.bank.example/";

            // Applies only while the current page was loaded from one of the four portal prefixes;
            // on any other page every link loads normally.
            if((urlPath.startsWith(appUrlUat))||(urlPath.startsWith(appUrl))
                    ||(urlPath.startsWith("https://portal.uat.bank.example/"))
                    || (urlPath.startsWith("https://portal.bank.example/"))) {
                // A link outside baseUrl and all four prefixes leaves the app: it is opened
                // externally, a PERFORM_LOGOUT event is sent, and true keeps the webview from
                // loading it.
                if (!(uri.toString().startsWith(baseUrl))&&!(uri.toString().startsWith(appUrlUat))&&!(uri.toString().startsWith(appUrl))
                        &&!(uri.toString().startsWith("https://portal.uat.bank.example/"))
                        &&!(uri.toString().startsWith("https://portal.bank.example/"))) {
                    MiscUtil.openExternalUrl(uri.toString());
                    BasePlugin.getPluginContext().sendEvent(EventType.PERFORM_LOGOUT.getEvent());
                    return true;
                }
            }
            // Portal links, and links followed from non-portal pages, load in the webview.
            return false;
        }
        catch (Exception e)
        {
            // Any exception, e.g. from a null baseUrl before one is set, is logged and false lets
            // the webview load the link.
            CdnLog.i("WebViewController",e.getMessage());
            return false;
        }

    }

    /**
     * To disable main loading view.
     */
    private void hideMainLoadingView()
    {
        // Counterpart to showMainLoadingViewOnValidatingBackdoor: the same custom event key, set
        // to false.
        final Event event = EventType.ON_CUSTOM_EVENT.getEvent();
        event.withInfo("show_loading_view", "false");
        BasePlugin.getPluginContext().sendEvent(event);
    }

    /**
     * Load an url in the "local" fragmentWebView.
     */
    private void loadUrl()
    {
        // Recomputed from insideUrl each time, so anything a previous call appended is dropped.
        urlPath = getAndFormatUrl();
        String value;
        String type;

        // Menu identifier checks need a request and a main menu entry; the cdnInbenta entry gets
        // three query parameters.
        if (this.getRequest() != null && this.getRequest().getMainMenuEntry() != null && this.getRequest().getMainMenuEntry().getIdentifier().equals("cdnInbenta")) {
            // The PRO_PRI environment uses the marche preference and appli-part-pro; any other
            // environment uses the hasConnectedOnce status and appli-ent.
            if("PRO_PRI".equals(WebviewCDNPlugin.getConfiguration("environment")))
            {
                type = "appli-part-pro";
                value = this.getStatusClientProPri();
            }
            else
            {
                type = "appli-ent";
                value = this.getStatusClientEnt();
            }
            String menuContext = BasePlugin.getPluginContext().getMenuContext();

            // E.g. PRI, appli-part-pro and a menu context ctx give
            // ?inbentaMarche=PRI&inbentaCanal=appli-part-pro&inbentaUrl=ctx; a null value is
            // written as the text null by String.format.
            urlPath += String.format("?inbentaMarche=%s&inbentaCanal=%s&inbentaUrl=%s", value, type, menuContext);
            CdnLog.d("LOGInbenta", "load : "+ menuContext);
        }

        // The cdnNVDRed entry gets a market query parameter only when the marche preference maps
        // to a market name.
        if (this.getRequest() != null && this.getRequest().getMainMenuEntry() != null && this.getRequest().getMainMenuEntry().getIdentifier().equals("cdnNVDRed")) {
            String st = this.getStatusClientProPriMarket();
            if(st!=null)
                urlPath += String.format("?market=%s", st);
        }

        // Full http urls go through goToUrl; a local asset is tried next; a relative path comes
        // last, prefixed by wsBaseUrl.
        if (!TextUtils.isEmpty(urlPath) && urlPath.startsWith("http"))
        {
            this.goToUrl(urlPath);
            return;
        }
        else if (!TextUtils.isEmpty(localFilename))
        {
            // The asset is loaded as a plain GET, whatever the method argument.
            webView.loadUrl("file:///android_asset/" + localFilename);
        }
        else if (!TextUtils.isEmpty(urlPath))
        {
            baseUrl = WebviewCDNPlugin.getConfiguration("wsBaseUrl");
            try
            {
                // new URL rejects a malformed combined address, which is logged instead of loaded;
                // a valid one keeps the chosen method.
                loadUrlWithMethod(new URL(baseUrl + urlPath).toString());
            }
            catch (MalformedURLException e)
            {
                CdnLog.e("WebViewController", e.getMessage(), e);
            }
        }
    }

    /**
     * POST sends no body, so only the url is posted; any other method loads with GET.
     */
    private void loadUrlWithMethod(String url)
    {
        if ("POST".equals(method))
        {
            webView.postUrl(url, null);
        }
        else
        {
            webView.loadUrl(url);
        }
    }
    
    /**
     * To refresh the Main menu after wsProfil or when authentification is OK.
     */
    private void refreshMainMenu()
    {
        CdnLog.d("WebViewController", "refreshMainMenu from webview (return of wsProfil or authent_OK: ");
        BasePlugin.getPluginContext().refreshMainMenu()
                .map(new Func1<ActionResult, ActionResult>()
                {
                    @Override
                    public ActionResult call(ActionResult refreshMainMenuActionResult)
                    {
                        // Highlights the current menu item once the refresh result arrives, before
                        // passing the result on unchanged.
                        BasePlugin.getPluginContext().highlightCurrentMenuItem();
                        return refreshMainMenuActionResult;
                    }
                })
                .subscribe(new WebviewObserver<ActionResult>());
    }

    /**
     * To run the commandRequest used to manage redirections
     *
     * @param action
     *         the interceptUrl action
     * @return the commandRequest result
     */
    private Observable<ActionResult> runCompatibilityRedirectionsCommand(final String action)
    {
        // Run compatibility redirections command
        CommandRequest cdnRedirectsCommand = new CommandRequest(WebviewCDNPlugin.getConsumedCommand("CdnRedirectionsCommand"));
        // The action and the environment configuration are sent as command parameters.
        cdnRedirectsCommand.getParameters().putString("action", action);

        String environment = WebviewCDNPlugin.getConfiguration("environment");
        cdnRedirectsCommand.getParameters().putString("environment", environment);

        // All work runs inside flatMap, so it happens only once the caller subscribes; the result
        // is passed on unchanged whether it succeeded or not.
        return BasePlugin.getPluginContext().runCommand(cdnRedirectsCommand).flatMap(new Func1<ActionResult, Observable<ActionResult>>() {
            @Override
            public Observable<ActionResult> call(ActionResult actionResult)
            {
                // Check if redirect command returned suceed
                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED)
                {
                    String redirectsUrl = actionResult.getData().getString("url");

                    // A redirect url listed in mapIdentifier opens a menu item; any other url,
                    // null included, goes to buildUrlAndLoadIt, which ignores empty ones.
                    final String openId = mapIdentifier.get(redirectsUrl);

                    if (!TextUtils.isEmpty(openId)) {
                        simulateClickOnMenuItem(openId).subscribe(new WebviewObserver<ActionResult>());
                    } else {
                        // Build the full URL and load it
                        buildUrlAndLoadIt(redirectsUrl);
                    }
                }
                else
                {
                    // A failed redirect shows a generic error popup with only an OK button.
                    Context context = BasePlugin.getPluginContext().getApplication();
                    BasePlugin.getPluginContext().displayPopup(context.getString(R.string.error_popup_title),
                            context.getString(R.string.error_popup_body),
                            context.getString(R.string.ok),
                            null, null).subscribe(new WebviewObserver<>());
                }

                return Observable.just(actionResult);
            }
        });
    }

    /**
     * To run a commandRequest with no parameters needed.
     *
     * @param action
     *         - the FeatureId that references the commandRequest - see {@link ConsumedCommandName}
     * @return Observable<Pair>
     */
    private Observable<Pair<String, String>> runCompatibilityRequest(final String action) {
        // Passes null params, which the next method treats the same as an empty bundle.
        return runCompatibilityRequestWithParams(action, null);
    }

    /**
     * To run a commandRequest using consumedCommandName and adding parameters to the commandRequest.
     *
     * @param method
     *            the consumedCommandName that references the FeatureId that references the commandRequest {@link ConsumedCommandName}
     * @param params
     *            the commandRequest parameters to add
     * @return the commandRequest result formated for the Webview
     */
    private Observable<Pair<String, String>> runCompatibilityRequestWithParams(final String method, Bundle params) {
        // The action string is used as the command name, so page action names and command names
        // must match.
        final CommandRequest request = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName(method));

        // parameters are optional so check if null.
        if (params != null && !params.isEmpty())
        {
            // putAll copies the given parameters into the request's own bundle.
            request.getParameters().putAll(params);
        }

        // Run new commandRequest
        return BasePlugin.getPluginContext()
                .runCommand(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ActionResult>() {
                    // Side effects per action run before the result is turned into a pair; the log
                    // line is written for every action.
                    @Override
                    public void call(ActionResult arg0) {
                        CdnLog.e("WebViewController", "------- [ " + method + ": not handled yet ] -------");
                        if(method.equals("wsProfil"))
                        {
                            // wsProfil success shows the last connection and refreshes the menu;
                            // failure schedules another wsProfil 3000 ms later while the retry
                            // counter is at most MAX_COUNT_REPETITION_SCHEDULER_PROFIL.
                            if (arg0.getState() == ActionResult.ActionResultState.SUCCEED) {
                                Bundle profile = arg0.getData().getBundle("profile");
                                if(profile != null && !profile.isEmpty()) {
                                    String derniereConnexion = profile.getString("derniereConnexion");
                                    if(!TextUtils.isEmpty(derniereConnexion)) {
                                        CdnLog.d("WebViewController", "** Last connexion: " + derniereConnexion);
                                        showLastConnexion(derniereConnexion);
                                    }
                                }
                                // The menu is refreshed on success even when the profile bundle is
                                // missing or empty.
                                refreshMainMenu();
                            }
                            else
                            {
                                // progressive scheduler to trigger again wsProfil call because of errors
                                if(currentCountRepetitionSchedulerProfil <= MAX_COUNT_REPETITION_SCHEDULER_PROFIL)
                                    Observable.timer(3000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber() {
                                            // Observable.timer emits once then completes, so the
                                            // retry runs from onCompleted on the main thread.
                                            @Override
                                            public void onCompleted() {
                                                scheduleGetWsProfil();
                                            }
                                            @Override
                                            public void onError(Throwable e) {}
                                            @Override
                                            public void onNext(Object o) {}
                                        });
                            }
                        }
                        else if (arg0.getState() == ActionResult.ActionResultState.SUCCEED && PCW_AUTHENT_OK.equals(method)) {
                            // A successful authent_OK refreshes the menu, opens the bio popin and
                            // resets the wsProfil retry counter.
                            refreshMainMenu();
                            callActivateBioTokenPopin();
                            currentCountRepetitionSchedulerProfil = 0;
                        }
                        else if (arg0.getState() == ActionResult.ActionResultState.SUCCEED && PCW_AUTHENT_KO.equals(method))
                        {
                            // Nothing to do
                        }
                        else if (arg0.getState() == ActionResult.ActionResultState.SUCCEED && NATIVE_INDEX_SOUSCRIRE_PROD_HAS_AUTH.equals(method))
                        {
                            // Nothing to do
                        }
                    }
                })
                .flatMap(new Func1<ActionResult, Observable<Pair<String, String>>>() {
                    @Override
                    public Observable<Pair<String, String>> call(ActionResult actionResult) {
                        // Each result is mapped to a function-name and data pair for
                        // compatibilityCommandObserver.
                        return Observable.just(WebviewCDNUtils.actionResultToPair(actionResult));
                    }
                });
    }

    /**
     * Copies the webview's cookies for baseUrl into a SocleCookieManager before calling wsProfil
     * again, so the native request carries the same cookies as the page.
     */
    private void scheduleGetWsProfil() {
        CdnLog.d("WebViewController","Re trigger WSProfil call");
        // The counter rises even when no cookie string is found and no call is made.
        currentCountRepetitionSchedulerProfil++;

        String webCookiesString = CookieHelper.getCookies(baseUrl);
        if (webCookiesString != null) {
            // The cookie text is split on semicolon-space; e.g. a=1; b=2 gives a=1 and b=2, each
            // then parsed by HttpCookie.parse.
            String[] cookieArray = webCookiesString.split("; ");
            CookieHandler cookieHandler = CookieManager.getDefault();

            // Reuses the default handler when it already is a SocleCookieManager; otherwise a new
            // accept-all one is filled and set as the default.
            if (cookieHandler != null && CookieManager.getDefault() instanceof SocleCookieManager) {
                for (String cookie : cookieArray) {
                    List<HttpCookie> cookiesList = HttpCookie.parse(cookie);
                    for (HttpCookie httpCookie : cookiesList) {
                        ((SocleCookieManager) CookieManager.getDefault()).addToCookiesStore(URI.create(baseUrl), httpCookie);
                    }
                }
            }
            else {
                SocleCookieManager manager = new SocleCookieManager(null, CookiePolicy.ACCEPT_ALL);
                for (String cookie : cookieArray) {
                    List<HttpCookie> cookiesList = HttpCookie.parse(cookie);
                    for (HttpCookie httpCookie : cookiesList) {
                        manager.addToCookiesStore(URI.create(baseUrl), httpCookie);
                    }
                    // setDefault runs once per cookie string with the same manager, which leaves
                    // the same default as a single call.
                    CookieManager.setDefault(manager);
                }
            }
            // The retried call reports through compatibilityCommandObserver, and its own failure
            // can schedule the next retry.
            runCompatibilityRequest("wsProfil").subscribe(compatibilityCommandObserver);
        }
    }

    /**
     * To set the webview with a touchListener to observe the connection state
     */
    private void setWebviewTouchListener()
    {
        if (webView != null)
        {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressWarnings("PMD.UselessParentheses")
                public boolean onTouch(View view, MotionEvent event)
                {
                    // Each touch rechecks connectivity and may show the no-connection popup; false
                    // leaves the touch to the webview so scrolling and clicks still work.
                    showNoInternetConnectionErrorPopup();

                    // the touch event is not consumed
                    return false;
                }
            });
        }
    }

    /**
     * Builds the flatMap step used in onViewCreated; baseUrl is the wsBaseUrl configuration value
     * that onViewCreated passes in.
     */
    private Func1<ActionResult, Observable<ActionResult>> setWebviewUserAgent(final String baseUrl)
    {
        return new Func1<ActionResult, Observable<ActionResult>>()
        {
            @Override
            public Observable<ActionResult> call(final ActionResult actionResult)
            {
                // A failed result or an empty ua value leaves the cookie and the user agent
                // untouched.
                if (actionResult.getState() == ActionResult.ActionResultState.SUCCEED)
                {
                    String data = actionResult.getData().getString("ua", "");
                    if (!TextUtils.isEmpty(data))
                    {
                        CdnLog.d("WebViewController", "* setWebviewUserAgent() - user-agent: " + data);

                        // set webview cookie with application version
                        String encodedData = Uri.encode(data, "/");
                        // The ua text is URI-encoded, slashes kept, before it goes into the
                        // Version-Appli cookie; e.g. App 1.0/x becomes App%201.0/x.
                        CookieHelper.addWebviewCookie(new HttpCookie("Version-Appli", encodedData), baseUrl);

                        // set application user agent value to webview user-agent
                        if (webView != null)
                        {
                            // The whole default user agent is replaced by the ua value, not
                            // appended to.
                            webView.getSettings().setUserAgentString(data);
                            CdnLog.d("WebViewController", "* setWebviewUserAgent() - set webview user-agent value to: " + webView.getSettings().getUserAgentString());
                        }
                    }
                }

                // Always passes the result on, so a failed or empty ua step does not stop the
                // chain that ends in loadUrl.
                return Observable.just(actionResult);
            }
        };
    }

    /**
     * Show an alert popup to notify the user about the webview's incapacity of loading due to no internet connection.
     */
    private void showErrorPopup()
    {
        /* To show only onde alert box */
        if (alertIsShown)
        {
            return;
        }
        // Set before the dialog is built and cleared only by the dismiss listener, so at most one
        // error popup, this or the technical one, is up at a time.
        alertIsShown = true;

        // The webview is hidden behind the popup and is not made visible again here.
        webView.setVisibility(View.INVISIBLE);
        if (getActivity() != null)
        {
            AlertDialog.Builder errorPopupBuilder = new AlertDialog.Builder(getActivity());
            String msg = getResources().getString(R.string.error_no_connection);
            errorPopupBuilder.setMessage(msg);
            // Not cancelable: the only way out is the button, which leaves for the dashboard.
            errorPopupBuilder.setCancelable(false);
            // Add your buttons
            errorPopupBuilder.setNegativeButton(getResources().getString(R.string.error_no_connection_bt_neg), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    BasePlugin.getPluginContext().hideTabs();
                    // Tabs are hidden first, then the dashboard controller is opened.
                    BasePlugin.getPluginContext().navigateTo(new NavigationRequest(WebviewCDNPlugin.getConsumedNavigation("DashboardCDNController")))
                            .subscribe(new DefaultObserver<>());
                }
            });

            AlertDialog errorDialog = errorPopupBuilder.create();
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertIsShown = false;
                }
            });
            errorDialog.show();
        }
    }

    /**
     * Shows the last connection date from the wsProfil profile in a text view that slides in and
     * hides itself when the animation ends.
     */
    private void showLastConnexion(final String derniereCo) {
        try {
            if(TextUtils.isEmpty(derniereCo))
                return;

            // UI work is moved to the ui thread; a null activity throws here and is logged by the
            // outer catch.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Input must be fourteen digits in yyyyMMddHHmmss form; it is reformatted as
                    // day/month/year, then the hour and minutes joined by h. A parse failure is
                    // logged and nothing is shown.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy \u00E0 HH'h'mm");
                    String text = "";

                    try{
                        text = sdf2.format(sdf1.parse(derniereCo));
                    }catch (ParseException e){
                        CdnLog.w("WebViewController", e.getMessage(), e);
                        return;
                    }
                    try{
                        text = String.format(getString(R.string.last_connection_text), text);
                        lastConnectionTextView.setText(text);
                        lastConnectionTextView.setVisibility(View.VISIBLE);
                        Animation slideUpAnimation  =
                                AnimationUtils.loadAnimation(getActivity(), R.anim.push_last_co_in);
                        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The text view is hidden again once the slide animation ends.
                                lastConnectionTextView.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        lastConnectionTextView.startAnimation(slideUpAnimation);

                    } catch (Exception e){
                        CdnLog.e(e.getMessage());
                    }
                }
            });

        } catch(Exception e){
            CdnLog.e(e.getMessage());
        }
    }

    /**
     * Show main loading view.
     *
     * @param url
     */
    private void showMainLoadingViewOnValidatingBackdoor(final String url)
    {
        // Only an exact match on configuration/saveToNative sends the show event.
        if ("configuration/saveToNative".equals(url))
        {
            final Event event = EventType.ON_CUSTOM_EVENT.getEvent();
            event.withInfo("show_loading_view", "true");
            BasePlugin.getPluginContext().sendEvent(event);
        }
    }

    /**
     * Show only one alertbox with "no connection" message when there is no internet connection
     */
    private void showNoInternetConnectionErrorPopup()
    {
        //ensure there is not connection 
        if ((!WebviewCDNUtils.hasInternetConnection()))
        {
            //show the alert msg
            showErrorPopup();
        }
    }

    /**
     * Show an alert popup to notify the user about the webview's incapacity of loading due to a technical problem.
     */
    private void showTechnicalErrorPopup()
    {
        /* To show only onde alert box */
        if (alertIsShown)
        {
            return;
        }
        // Shares alertIsShown with showErrorPopup, so whichever popup comes first blocks the other
        // until it is dismissed.
        alertIsShown = true;

        webView.setVisibility(View.INVISIBLE);
        if (getActivity() != null)
        {
            AlertDialog.Builder errorPopupBuilder = new AlertDialog.Builder(getActivity());
            String msg = getResources().getString(R.string.error_technical);
            errorPopupBuilder.setMessage(msg);
            errorPopupBuilder.setCancelable(false);
            // Add your buttons
            errorPopupBuilder.setNegativeButton(getResources().getString(R.string.error_no_connection_bt_neg), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    BasePlugin.getPluginContext().hideTabs();
                    // Same exit as the no-connection popup: tabs are hidden and the dashboard
                    // opened.
                    BasePlugin.getPluginContext().navigateTo(new NavigationRequest(WebviewCDNPlugin.getConsumedNavigation("DashboardCDNController")))
                            .subscribe(new DefaultObserver<>());
                }
            });

            AlertDialog errorDialog = errorPopupBuilder.create();
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertIsShown = false;
                }
            });
            errorDialog.show();
        }
    }
    
    /**
     * When a url is click from the webview page, we try to trigger the click
     * according to a FeatureId resolution.
     *
     * @params menuItem
     *         A feature id
     */
    private Observable<ActionResult> simulateClickOnMenuItem(String menuItem)
    {
        // The click happens at call time, not on subscription, and the returned result is always
        // SUCCEED.
        BasePlugin.getPluginContext().simulateClickOnMenuItem(menuItem);
        return Observable.just(new ActionResult(ActionResult.ActionResultState.SUCCEED));
    }
    /**
     * Shared guard for both error popups; false until the first popup and reset when a popup is
     * dismissed.
     */
    private boolean alertIsShown;
}
