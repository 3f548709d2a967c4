/*
 * Fetches one native banner ad from a web service and returns its fields as a command result. On
 * subscription, runAsPromise captures the plugin context. addWebServiceCall then builds a GET URL
 * from the configured base URL, the user's market preference and the screen density, runs the
 * consumed web service command, and maps each response through processWsResult. That step keeps
 * the first element of the JSON content array, stores it in profile memory and flattens it into
 * imageData, url, idMenu, urlTarget and text. Work runs on the io scheduler and results arrive on
 * the Android main thread.
 */
package com.ixrito.plugincdnadsprovider.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.BaseCommand;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.plugincdnadsprovider.CdnAdsProviderPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsProviderCommand extends BaseCommand {
    private static final String TAG = "AdsProviderCommand";
    private static final String ANDROID = "2";
    private static final String PHONE = "1";
    /**
     * Same key as the literal used by saveValueInMemory and getLoadedData, so stored banner JSON
     * can be read back.
     */
    private static final String BANNER_DATA_KEY = "lastLoadedBannerData";
    private static final String PROFILE_CORPORATENAME = "raisonSociale";
    private static final String KEY_ENTRIES = "entries";
    private static final String PRO_CLIENT = "pro";
    private static final String PART_CLIENT = "part";
    private static final String PART_IDMARCHE = "Particuliers";
    private static final String ENT_IDMARCHE = "Entreprises";
    private static final String PRO_IDMARCHE = "Professionnels";

    /**
     * Pixel-width thresholds compared strictly: a 720-pixel-wide display passes both isHD and
     * isXHD, a 480-pixel one only isHD.
     */
    private static final int MIN_WIDTH_HD = 320;
    private static final int MIN_WIDTH_XHD = 640;
    private static final String ENCAP_PROPRI_PROVENANCE = "ENCAP";
    private static final String ENCAP_ENT_PROVENANCE = "ENCAP_ENT";
    private static final String HD_DENSITY_FORMATIMAGE = "nativehd";
    private static final String XHD_DENSITY_FORMATIMAGE = "nativexhd";
    private static final String SD_DENSITY_FORMATIMAGE = "nativesd";
    /**
     * Set only when runAsPromise is subscribed; helpers that call ctx.runCommand or
     * ctx.getApplication depend on that having happened first.
     */
    private PluginContext ctx;

    /**
     * Parameters are fixed to a JSON GET with an empty headers map. The URL is computed at this
     * call, so the blocking preference lookup in getUrl runs on the caller's thread, which is the
     * io scheduler when called from runAsPromise.
     */
    private Observable<ActionResult> addWebServiceCall() {
        // Launch the consumed web service call command
        CommandRequest request = new CommandRequest(CdnAdsProviderPlugin.getConsumedCommand("WsCallCommand"));
        request.getParameters().putString("url", getUrl());
        request.getParameters().putString("method", "GET");
        request.getParameters().putString("encoding", "UTF-8");
        request.getParameters().putString("requestType", "json");
        request.getParameters().putString("responseType", "json");
        HashMap<String, String> hashMap = new HashMap<>();
        request.getParameters().putSerializable("headers", hashMap);
        // Each web service result is transformed by processWsResult before any subscriber sees it.
        return ctx.runCommand(request).map(new Func1<ActionResult, ActionResult>() {
            @Override
            public ActionResult call(ActionResult actionResult) {
                return processWsResult(actionResult);
            }
        });
    }

    /**
     * Always reports SUCCEED; the source keys picture and title are renamed to imageData and text,
     * while url, idMenu and urlTarget keep their names.
     */
    private ActionResult buildResultFromAdData(final JsonObject adObject) {
        ActionResult result = new ActionResult(ActionResult.ActionResultState.SUCCEED);
        // A missing or null property yields an empty string, e.g. {"title": null} gives text "",
        // while {"title": "Sale"} gives "Sale".
        final String imgData = isPropertyValid(adObject, "picture") ? "" : adObject.get("picture").getAsString();

        final String url = isPropertyValid(adObject, "url") ? "" : adObject.get("url").getAsString();

        final String idMenu = isPropertyValid(adObject, "idMenu") ? "" : adObject.get("idMenu").getAsString();

        final String urlTarget = isPropertyValid(adObject, "urlTarget") ? "" : adObject.get("urlTarget").getAsString();
        final String text = isPropertyValid(adObject, "title") ? "" : adObject.get("title").getAsString();
        result.getData().putString("imageData", imgData);
        result.getData().putString("url", url);
        result.getData().putString("idMenu", idMenu);
        result.getData().putString("urlTarget", urlTarget);
        result.getData().putString("text", text);
        return result;
    }

    /**
     * Returns the host application's package info, or null after logging when the package manager
     * cannot find its own package name.
     */
    private static PackageInfo getAppInfos() {
        Context context = BasePlugin.getPluginContext().getApplication();
        PackageInfo pinfo;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            CdnLog.d("", e.getMessage(), e);
            pinfo = null;
        }
        return pinfo;
    }

    /**
     * Only an environment configuration equal to PRO_PRI selects ENCAP; any other value, including
     * a missing one, gives ENCAP_ENT.
     */
    protected static String getBankType() {
        if ("PRO_PRI".equals(CdnAdsProviderPlugin.getConfiguration("environment"))) {
            return ENCAP_PROPRI_PROVENANCE;
        }
        return ENCAP_ENT_PROVENANCE;
    }

    @Override
    public boolean checkParameters() {
        // Only presence is checked, so an empty identifier passes.
        final String adAreaIdentifier = getRequest().getParameters().getString("adAreaIdentifier");
        return (adAreaIdentifier != null);
    }

    /**
     * Blocks until the memory command emits, then returns its value entry for the
     * lastLoadedBannerData key written by saveValueInMemory.
     */
    private String getLoadedData() {
        CommandRequest request = new CommandRequest(CdnAdsProviderPlugin.getConsumedCommand("CurrentProfileGetMemoryCommand"));
        request.getParameters().putString("key", "lastLoadedBannerData");
        Observable<ActionResult> command = ctx.runCommand(request);
        ActionResult actionResult = command.toBlocking().first();
        return actionResult.getData().getString("value");
    }

    private String getPreference(String key) {
        return CdnAdsProviderPlugin.getPreference(key);
    }

    /**
     * Maps the marche preference to a market segment: 01 to Particuliers, 02 to Professionnels, 03
     * to Entreprises, and any other non-empty code to Particuliers; null or empty returns null.
     */
    protected String getStatusClientProPri() {

        final String marche = getPreference("marche");
        final String identificationPourMarche;
        if (marche == null || TextUtils.isEmpty(marche)) {
            return null;
        } else {
        if ("01".equals(marche))
            identificationPourMarche = PART_IDMARCHE;
        else if ("03".equals(marche))
            identificationPourMarche = ENT_IDMARCHE;
        else if ("02".equals(marche)) identificationPourMarche = PRO_IDMARCHE;
        else{
            identificationPourMarche = PART_IDMARCHE;
        }

        return identificationPourMarche;
    }
    }

    /**
     * Only exact densityDpi values select a higher format: 240 gives nativehd, 320 gives
     * nativexhd, and anything else, such as 160 or 480, gives nativesd.
     */
    private String getScreenDensity() {
        DisplayMetrics dm = BasePlugin.getPluginContext().getApplication().getResources().getDisplayMetrics();
        String formatImage;
        switch (dm.densityDpi) {
            default:
                formatImage = SD_DENSITY_FORMATIMAGE;
                break;
            case 240:
                formatImage = HD_DENSITY_FORMATIMAGE;
                break;
            case 320:
                formatImage = XHD_DENSITY_FORMATIMAGE;
                break;
        }
        return formatImage;
    }

    /**
     * For example, with market Particuliers and density 240 the text after the configured base URL
     * is
     * /sites-api/data/json/contents/type/nativeBanner/idOs/Android/market/Particuliers/formatImage/nativehd/encode/base64/nb/1;
     * a null market is concatenated as the text null.
     */
    private String getUrl() {
        String formatImage = getScreenDensity();

        String idMarchePourStatus = getStatusClientProPri();

        return CdnAdsProviderPlugin.getConfiguration("wsBaseUrl") +
                "/sites-api/data/json/contents/type/nativeBanner/idOs/Android" +
                "/market/" + idMarchePourStatus +
                "/formatImage/" + formatImage + "/encode/base64" + "/nb/1";
    }

    private boolean isHD() {
        return getWidth(ctx.getApplication()) > MIN_WIDTH_HD;
    }

    /**
     * The isOnline value is turned into text before parsing, so a missing value becomes "null" and
     * reads as false, while Boolean true or the text "true" in any case reads as true.
     */
    private boolean isOnline() {
        CommandRequest request = new CommandRequest(CdnAdsProviderPlugin.getConsumedCommand("NativeIsOnlineCommand"));
        Observable<ActionResult> command = ctx.runCommand(request);
        return Boolean.valueOf("" + command.toBlocking().first().getData().get("isOnline"));
    }

    // True when the property is missing or JSON null
    private boolean isPropertyValid(JsonObject adObject, final String propertyName) {
        return adObject.get(propertyName) == null || adObject.get(propertyName).isJsonNull();
    }

    private boolean isXHD() {
        return getWidth(ctx.getApplication()) > MIN_WIDTH_XHD;
    }

    /**
     * Parses a stored banner JSON string, such as the one from getLoadedData, into the same result
     * shape as a fresh web service response.
     */
    private ActionResult loadDataFromMemory(String storedData) {
        Gson gson = new Gson();

        JsonElement json = gson.fromJson(storedData, JsonElement.class);
        final JsonObject adObject = json.getAsJsonObject();
        return buildResultFromAdData(adObject);
    }

    /**
     * Returns the incoming result untouched when its result string yields no JSON element;
     * otherwise the first content element is both cached and returned as ad fields.
     */
    private ActionResult processWsResult(ActionResult result) {
        Gson gson = new Gson();

        // Parse the response and take the first element of "content"
        JsonElement wsElement = gson.fromJson(result.getData().getString("result"), JsonElement.class);
        if (wsElement == null) {
            return result;
        }

        JsonArray obj = wsElement.getAsJsonObject().get("content").getAsJsonArray();
        // An empty array (no banner) returns the raw WS result unchanged, with no ad fields added.
        JsonElement jobj = obj.size() == 0 ? null : obj.get(0);
        if (jobj == null){
            return result;
        }

        final JsonObject adObject = jobj.getAsJsonObject();
        // Save banner data to memory
        saveValueInMemory(adObject.toString());

        return buildResultFromAdData(adObject);
    }

    /**
     * Nests the value in a Bundle under entries; the write is fire-and-forget, subscribed with
     * DefaultObserver and not awaited by processWsResult.
     */
    private void saveValueInMemory(final String value) {
        CommandRequest request = new CommandRequest(CdnAdsProviderPlugin.getConsumedCommand("CurrentProfileSetMemoryCommand"));
        Bundle bundle = new Bundle();
        bundle.putString("lastLoadedBannerData", value);
        request.getParameters().putBundle(KEY_ENTRIES, bundle);
        ctx.runCommand(request).subscribe(new DefaultObserver<ActionResult>());
    }

    /**
     * Wraps the given parameters in a single-element JSON array request body.
     */
    private static JSONArray toJSONObject(HashMap<String, String> data) {
        // For example, a map {a: b} yields
        // [{"serial":"1","target":"/cdn/bannieres","map":{"a":"b"},"list":[],"listOfMap":[]}];
        // null data gives an empty map, and a JSONException is only logged, keeping the fields
        // already set.
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("serial", "1");
            jsonObject.put("target", "/cdn/bannieres");
            if (data != null) {
                JSONObject sPrameters = new JSONObject(data);
                jsonObject.put("map", sPrameters);
            } else {
                jsonObject.put("map", new JSONObject());
            }

            jsonObject.put("list", new JSONArray());
            jsonObject.put("listOfMap", new JSONArray());
        } catch (JSONException e) {
            CdnLog.d(TAG, e.getMessage(), e);
        }

        return array.put(jsonObject);
    }

    /**
     * Returns the default display width in pixels, read through a reflective getSize call when
     * that method exists.
     */
    public int getWidth(Context context) {

        Display display = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        try {
            Method method = display.getClass().getMethod("getSize", Point.class);
            Point outputPoint = new Point();
            method.invoke(display, outputPoint);
            width = outputPoint.x;
        } catch (Exception e) {
            // fall back on the deprecated getWidth method
            width = display.getWidth();
        }
        return width;
    }

    /**
     * Each subscription re-runs the whole chain, capturing ctx and issuing a new web service
     * request.
     */
    @Override
    public Observable<ActionResult> runAsPromise() {
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(final Subscriber<? super ActionResult> subscriber) {

                // Must come first, because addWebServiceCall and its helpers use ctx.
                ctx = BasePlugin.getPluginContext();

                Observable<ActionResult> webservice = addWebServiceCall();
                // The inner result is forwarded to the outer subscriber from within map;
                // completion and errors are forwarded by the inner subscriber below.
                webservice.map(new Func1<ActionResult, ActionResult>() {
                    @Override
                    public ActionResult call(ActionResult actionResult) {
                        subscriber.onNext(actionResult);
                        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
                    }
                }).subscribe(new Subscriber<ActionResult>() {
                    @Override
                    public void onCompleted() {
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors from the web service command or from JSON parsing in
                        // processWsResult reach the caller through this path.
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(ActionResult actionResult) {
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
