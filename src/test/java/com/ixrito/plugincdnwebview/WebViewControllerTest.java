/*
 * Drives the web view screen end to end under Robolectric. Before each test, a local bank server
 * is started, a cookie consent value is stored and the main activity is built, and the test waits
 * for the first profile change. The open helper then navigates to the web view controller with a
 * single parameter and returns the page's WebView. Tests call the page's script bridge or its
 * WebViewClient directly. They poll with eventually for the javascript callback URL that gets
 * loaded, for a started intent or for shared state. The bank server is stopped after each test.
 */
package com.ixrito.plugincdnwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincdnwebview.navigation.WebViewController;
import com.ixrito.stubs.bankserver.BankServer;
import com.ixrito.templateoriginalcdn.OriginalCDNMainController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpCookie;
import java.util.concurrent.TimeUnit;

import rx.Observable;

import testsupport.AppTestCase;

/**
 * The web view screen in the running app: the bank's pages and the local ones, the page's calls
 * to the app (CDNApp.callMethod) and its links to the phone's functions.
 */
public class WebViewControllerTest extends AppTestCase {

    /**
     * The {wsBaseUrl} placeholder in insideUrl parameters is expected to resolve to this value,
     * since loaded URLs and the cookie origin are compared against it.
     */
    private static final String WS_BASE_URL = "http://127.0.0.1:18080";

    private BankServer bank;

    @Before
    public void startApp() throws Exception {
        // Started before the activity is built, so any request the app makes while starting
        // already reaches a listening server.
        bank = new BankServer(BankServer.DEFAULT_PORT, BankServer.DEFAULT_DATA).start();
        // apply() updates the in-memory preferences at once, so the value is there when the
        // activity reads them during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("COOKIES_PREF", Context.MODE_PRIVATE).edit()
                .putString("valeur_eu_consent", "11").apply();
        // The observable is obtained before setup so that a profile change raised while the
        // activity starts can still be awaited afterwards.
        Observable<Event> profileChange = profileChange();
        Robolectric.buildActivity(OriginalCDNMainController.class).setup();
        // Runs the main looper's tasks due in the next ten seconds of virtual time, including
        // delayed start-up work, before the profile event is awaited.
        idle();
        await(profileChange);
    }

    @After
    public void stopBank() {
        bank.stop();
    }

    /**
     * Only the paused main looper is advanced; work on other threads is not waited for, which is
     * why the tests poll with eventually.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
    }

    private static WebView open(String name, String value) {
        // Targets the navigation that the webview plugin exposes as WebViewController; callers set
        // one string parameter, insideUrl for a bank page or localFileName for an asset.
        NavigationRequest request = new NavigationRequest(WebviewCDNPlugin.getExposedNavigation("WebViewController"));
        request.getParameters().putString(name, value);
        // The navigation result must be LOADED; any other state fails the test before the view is
        // looked up.
        assertEquals(ActionResult.ActionResultState.LOADED, await(BasePlugin.getPluginContext().navigateTo(request)).getState());
        idle();
        // The displayed controller is read only after idling, so the navigation has had time to
        // put the web view screen on top.
        BaseController top = BasePlugin.getPluginContext().getDisplayedController();
        assertTrue(top instanceof WebViewController);
        // Forgets activities started while the screen opened, so that startedActivity later
        // returns only what the test's own links start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return top.getView().findViewById(R.id.webPage);
    }

    /** The next activity started (the phone's functions start theirs from a worker thread). */
    private static Intent startedActivity() throws Exception {
        // A one-element array lets the lambda hand the found intent back, since captured locals
        // must be effectively final.
        Intent[] started = new Intent[1];
        // Each getNextStartedActivity call consumes one recorded intent, so consecutive calls
        // return successive starts in order.
        eventually(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void bankPageIsLoadedWithTheAppsCookies() {
        // The placeholder must be replaced by WS_BASE_URL before loading, as the next assertion
        // checks.
        WebView webView = open("insideUrl", "{wsBaseUrl}/icd/zdb/index.html");
        assertEquals(WS_BASE_URL + "/icd/zdb/index.html", shadowOf(webView).getLastLoadedUrl());
        // Cookies are read back from the platform CookieManager for the bank origin; the whole
        // cookie string is the failure message.
        String cookies = CookieManager.getInstance().getCookie(WS_BASE_URL);
        assertTrue(cookies, cookies.contains("PROVENANCE=ENCAP") && cookies.contains("APP_VERSION=1722") && cookies.contains("UTI_APP="));
        assertTrue(webView.getSettings().getUserAgentString().startsWith("L'Appli-OOB-CDN-"));
    }

    @Test
    public void localPageIsLoadedFromTheAssets() {
        WebView webView = open("localFileName", "aide.html");
        assertEquals("file:///android_asset/aide.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageCallsAllowedCommandsAndGetsTheirAnswer() throws Exception {
        WebView webView = open("insideUrl", "{wsBaseUrl}/icd/zdb/index.html");
        // The object the page sees as CDNApp, taken from the shadow and called directly in place
        // of page script.
        CDNJSBridgeInterface app = (CDNJSBridgeInterface) shadowOf(webView).getJavascriptInterface("CDNApp");

        // Takes the method path and a JSON string; successCallbackFunction names the page function
        // that gets the answer, delivered by loading javascript:tagged(...).
        app.callMethod("tag/logEvent", "{\"nativeActionType\":\"commandRequest\",\"parameters\":{\"identifier\":\"COMPTES\"},"
                + "\"successCallbackFunction\":\"tagged\",\"failureCallbackFunction\":\"notTagged\"}");
        // The answer arrives asynchronously, so the test polls until the callback URL has been
        // loaded.
        eventually(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:tagged("));

        // a command that is not in the allowed list is not run
        app.callMethod("profiles/add", "{\"nativeActionType\":\"commandRequest\",\"parameters\":{\"ProfileName\":\"Pirate\"},"
                + "\"successCallbackFunction\":\"added\"}");
        idle();
        // After idling, the last URL is still the earlier tagged callback, showing that
        // profiles/add led to no new callback load.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:tagged("));
    }

    @Test
    public void pageReadsBackAPreferenceItStored() throws Exception {
        WebView webView = open("insideUrl", "{wsBaseUrl}/icd/zdb/index.html");
        CDNJSBridgeInterface app = (CDNJSBridgeInterface) shadowOf(webView).getJavascriptInterface("CDNApp");

        // The parameter named key is stored with the value fr-FR; the get below asks for key "key"
        // and expects that value back.
        app.callMethod("currentProfile/preferences/set", "{\"nativeActionType\":\"commandRequest\",\"parameters\":{\"key\":\"fr-FR\"},"
                + "\"successCallbackFunction\":\"stored\"}");
        eventually(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:stored("));
        app.callMethod("currentProfile/preferences/get", "{\"nativeActionType\":\"commandRequest\",\"parameters\":{\"key\":\"key\"},"
                + "\"successCallbackFunction\":\"read\"}");
        eventually(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:read("));
        // The answer echoes the key asked for and adds the stored value:
        // {"key":"key","value":"fr-FR"}.
        assertEquals("javascript:read({\"key\":\"key\",\"value\":\"fr-FR\"})", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksGoToThePhonesFunctionsAndNativeActions() throws Exception {
        WebView webView = open("insideUrl", "{wsBaseUrl}/icd/zdb/index.html");
        // Each URL is passed to the client directly; true means the app handled the URL instead of
        // letting the web view load it.
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0320000000"));
        Intent call = startedActivity();
        // tel: links open the dialler with the same URI through ACTION_DIAL, which does not place
        // the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:0320000000"), call.getData());

        assertTrue(client.shouldOverrideUrlLoading(webView, "sms:0612345678?body=Bonjour"));
        Intent sms = startedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The body query parameter of the sms: link becomes the sms_body extra, here Bonjour.
        assertEquals("Bonjour", sms.getStringExtra("sms_body"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:claire.martin@exemple.fr?subject=Rendez-vous"));
        assertEquals(Intent.ACTION_SENDTO, startedActivity().getAction());

        // an allowed native action runs its command; any other is a redirection of the site
        assertTrue(client.shouldOverrideUrlLoading(webView, "native://open_browser?https://www.example.com/tarifs"));
        // open_browser takes the text after '?' as the address, and that address becomes the
        // started intent's data.
        assertEquals(Uri.parse("https://www.example.com/tarifs"), startedActivity().getData());

        assertTrue(client.shouldOverrideUrlLoading(webView, "native://session_expiree"));
        idle();
        // After idling, the web view has loaded the sign-in page path under WS_BASE_URL, so
        // session_expiree is handled as a redirection of the site.
        assertEquals(WS_BASE_URL + "/mobile/instit/xwrinp/identification_appli.xml", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void touchingThePageOfflineSaysThereIsNoConnection() {
        WebView webView = open("insideUrl", "{wsBaseUrl}/icd/zdb/index.html");
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check sees the device as offline.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10,10) is enough to show the dialog; no ACTION_UP is sent.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void profileCalledByThePageShowsTheLastConnection() throws Exception {
        // The session the bank opens for this number is placed as the GDASESSID cookie for the
        // bank origin before the page opens.
        CookieHelper.addWebviewCookie(new HttpCookie("GDASESSID", bank.openSession("12345678")), WS_BASE_URL);
        WebView webView = open("insideUrl", "{wsBaseUrl}/mobile/instit/rich/modules/auth/index.html");
        // The last-connection label is part of the displayed controller's layout, outside the web
        // view.
        TextView lastConnection = BasePlugin.getPluginContext().getDisplayedController().getView().findViewById(R.id.txtview_lastCo);

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "native://wsProfil"));
        // The bank data's last connection is shown as day/month/year and hours, h, minutes.
        eventually(() -> "Dernière connexion le 31/01/2024 à 15h45".equals(lastConnection.getText().toString()));
    }

    @Test
    public void pageTellsTheAppWhetherTheSignInWorked() throws Exception {
        WebView webView = open("insideUrl", "{wsBaseUrl}/mobile/instit/rich/modules/auth/index.html");
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "native://authent_OK"));
        // authent_OK sets the shared global isAuth to TRUE; authent_KO then removes it, so it
        // reads null rather than false.
        eventually(() -> Boolean.TRUE.equals(BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth")));

        assertTrue(client.shouldOverrideUrlLoading(webView, "native://authent_KO"));
        eventually(() -> BasePlugin.getPluginContext().getSharedGlobalVariable("isAuth") == null);
    }
}
