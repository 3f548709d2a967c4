package com.ixrito.pluginlocalmenucdn.utils;


import rx.schedulers.Schedulers;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.adapters.ActionRequestAdapter;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.event.EventType;
import com.ixrito.composer.coreapi.helpers.CookieHelper;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.utils.CoreFileUtils;
import com.ixrito.pluginlocalmenucdn.LocalMenuCdnPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public final class MenuUtils {

    private static final String TAG = "MenuUtils";
    public static final String SUBMENU = "submenu";
    public static final String REMOTE_ICON = "remoteIcon";

    /**
     * Shared mutable list, filled by collectImageUrl and read by downloadUrls; processIcons clears
     * it first, so overlapping icon runs would overwrite each other's URLs.
     */
    public static List<URI> sUriList = new ArrayList<>();

    private MenuUtils() {
        // Private constructor for utility classes.
    }

    static String formatImageName(String imageUri) {
        if (!TextUtils.isEmpty(imageUri) && URLUtil.isValidUrl(imageUri)) {
            return String.format("%s_%s"
                    , Uri.parse(imageUri).getScheme()
                    , Uri.parse(imageUri).getLastPathSegment());
        }
        return null;
    }

    /**
     * Placeholders are replaced as regular expressions, and each configured value is used as a
     * replacement string, so a "$" or "\" in a configuration value is interpreted by replaceAll.
     */
    public static String replacePlaceHolders(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return value
                .replaceAll("\\{wsBaseUrl\\}", LocalMenuCdnPlugin.getConfiguration("wsBaseUrl"))
                .replaceAll("\\{clubMenuItemExtendedName\\}", LocalMenuCdnPlugin.getConfiguration("clubMenuItemExtendedName"))
                .replaceAll("\\{urlLegalNotice\\}", LocalMenuCdnPlugin.getConfiguration("urlLegalNotice"))
                ;
    }

    /**
     * Add app version in the Webview cookie jar.
     */
    public static void addAppVersion(String authority, String urlLegalNotice) {

        // When this command can run, the method returns before any cookie is set.
        String loadQuery = "configuration/loadFromNative";
        CommandRequest commandRequest = new CommandRequest(ConsumedCommandName.getUnsafeConsumedCommandName(loadQuery));

        if (BasePlugin.getPluginContext().canRunCommand(commandRequest)) {
            CdnLog.d(TAG, "addAppVersion() - There is a backdoor -> cannot add APP_VERSION cookie.");
            return;
        }

        // On API 18 and below the CookieSyncManager must exist before the WebView cookie store is
        // touched.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            CookieSyncManager.createInstance(BasePlugin.getPluginContext().getApplication());
        }

        // Prepare the cookie value
        StringBuilder cookie = new StringBuilder("APP_VERSION").append('=')
                .append("1722").append(";path=/;");

        // Use the legal notice host when the given url is the configured legal notice url
        String legalNoticeUrl = LocalMenuCdnPlugin.getConfiguration("urlLegalNotice");
        // Only an exact match with the configured legal notice URL replaces the authority with its
        // host; a malformed configured URL keeps the given authority and adds no secure flag.
        if (!TextUtils.isEmpty(urlLegalNotice) && urlLegalNotice.equals(legalNoticeUrl)) {
            try {
                URL url = new URL(legalNoticeUrl);
                authority = url.getHost();
                if ("https".equals(url.getProtocol())) {
                    cookie.append("secure;");
                }
            } catch (MalformedURLException e) {
                CdnLog.d(TAG, e.getMessage(), e);
            }
        }

        // The domain is appended last, after the optional secure flag, so every attribute is
        // closed by ';' before it.
        cookie.append("domain=").append(authority);


        // Create the cookie and insert it into Webview cookie jar
        final String cook = cookie.toString();
        // HttpCookie.parse reads the name, value and attributes from the header-style string built
        // above.
        List<HttpCookie> cookies = HttpCookie.parse(cook);

        CookieHelper.addWebviewCookies(cookies, authority);

        CdnLog.d(TAG, "addAppVersion() - no backdoor -> added APP_VERSION cookie : " + cook);
    }

    /**
     * Inspect the <code>jsonArray</code> to search for <code>remoteIcon</code>
     * and check if an image is available in the app storage dir.
     * It adds urls to <code>sUriList</code> if an image is not present in the app storage dir.
     *
     * @param jsonArray can be the main menu array or a {@link #SUBMENU} array
     */
    static void addRemoteIconUrl(JsonArray jsonArray) {
        for (JsonElement jsonEntry : jsonArray) {
            JsonObject entry = jsonEntry.getAsJsonObject();

            if (entry.has(REMOTE_ICON)) {
                // toString() gives the JSON form with quotes, which are stripped on the next line
                // before placeholders are replaced.
                String remoteIcon = entry.get(REMOTE_ICON).toString();
                remoteIcon = replacePlaceHolders(remoteIcon.replaceAll("\"", ""));

                String imageName = formatImageName(remoteIcon);
                // Existence is checked under the formatted name used by saveBitmap, so an icon
                // already stored is not queued again.
                if (!CoreFileUtils.fileExistsInAppDir(imageName)) {
                    try {
                        if (!TextUtils.isEmpty(remoteIcon)) {
                            // URI.create throws IllegalArgumentException on bad syntax; such
                            // entries are logged and skipped.
                            sUriList.add(URI.create(remoteIcon));
                        }
                    } catch (IllegalArgumentException exception) {
                        CdnLog.d(TAG, "Invalid remote url\n" + exception.getMessage(), exception);
                    }
                } else {
                    CdnLog.d(TAG, "The image " + imageName + " already exists.");
                }
            }
        }
    }

    /**
     * Collect from Action0 <code>jsonArray</code> remote urls for icons,
     * and put url in <code>sUriList</code>.
     */
    static Observable<ActionResult> collectImageUrl(final JsonArray jsonDataArray) {
        // Deferred work: the URL list is filled only when the result is subscribed, which must
        // happen before downloadUrls reads sUriList.
        return Observable.create(new Observable.OnSubscribe<ActionResult>() {
            @Override
            public void call(Subscriber<? super ActionResult> subscriber) {
                ActionResult actionResult;
                if (null != jsonDataArray) {
                    // check main menu entries
                    addRemoteIconUrl(jsonDataArray);

                    // search in submenus
                    for (JsonElement jsonEntry : jsonDataArray) {
                        JsonObject entry = jsonEntry.getAsJsonObject();
                        if (entry.has(SUBMENU)) {
                            try {
                                // getAsJsonArray throws IllegalStateException when the submenu is
                                // not an array; that entry is logged and skipped.
                                JsonArray jsonSubmenus = entry.get(SUBMENU).getAsJsonArray();
                                if (jsonSubmenus != null && jsonSubmenus.size() > 0) {
                                    addRemoteIconUrl(jsonSubmenus);
                                }
                            } catch (IllegalStateException e) {
                                CdnLog.d(TAG, e.getMessage(), e);
                            }
                        }
                    }

                    actionResult = new ActionResult(ActionResult.ActionResultState.SUCCEED);
                } else {
                    // A null array ends the stream with an error and emits no result.
                    subscriber.onError(new IllegalArgumentException("JsonArray is null"));
                    return;
                }
                subscriber.onNext(actionResult);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Downloads all bitmap of {@link #sUriList} urls.
     */
    private static Observable<ActionResult> downloadUrls() {
        // The source is built from sUriList when downloadUrls is called, so emptying or refilling
        // that list before the download runs changes what is fetched.
        return Observable.from(sUriList)
                .map(new Func1<URI, ActionResult>() {
                    @Override
                    public ActionResult call(URI uri) {
                        Bitmap bitmap = getBitmapFromURL(uri.toString());
                        // A failed download gives a null bitmap, which saveBitmap logs and skips;
                        // the item still reports SUCCEED.
                        saveBitmap(formatImageName(uri.toString()), bitmap);
                        return new ActionResult(ActionResult.ActionResultState.SUCCEED);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CdnLog.d(TAG, "An error occurred while creating bitmap.");
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        CdnLog.i(TAG, "downloadUrls() - all images downloaded.");
                        // The menu update event is sent once all URLs have been processed.
                        sendMenuUpdateEvent();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                ;
    }

    /**
     * Downloads remote menu icons and send and event to update the menu.
     */
    public static Observable<ActionResult> processIcons(JsonArray jsonDataArray) {
        // Cleared before concatenation so that collection runs first and the downloads see only
        // this call's URLs.
        sUriList.clear();
        return Observable.concat(collectImageUrl(jsonDataArray), downloadUrls());
    }

    public static Observable<ActionResult> getCurrentProfileUserPreference(String pref) {
        ConsumedCommandName command = LocalMenuCdnPlugin.getConsumedCommand("CurrentProfileGetUserPreferencesCommand");
        CommandRequest commandRequest = new CommandRequest(command);
        commandRequest.getParameters().putString("key", pref);
        return BasePlugin.getPluginContext().runCommand(commandRequest);
    }


    // ------------------------------------------------------------------------------------------------
    // Utility Bitmap methods

    /**
     * Downloads a Bitmap image from an URL.
     *
     * @param url of the image to download.
     */
    static Bitmap getBitmapFromURL(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            // Placeholders are resolved again because URLs may reach this method without prior
            // substitution.
            url = replacePlaceHolders(url);

            CdnLog.d(TAG, "=> Downloading image: " + url);

            URL realURL = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) realURL.openConnection();

            // Cookies for the image host are forwarded so that icons needing a session can be
            // fetched.
            String cookies = CookieHelper.getCookies(realURL.getHost());
            if (!TextUtils.isEmpty(cookies)) {
                connection.setRequestProperty("Cookie", cookies);
            }

            connection.setDoInput(true);
            connection.connect();
            Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            if (null != bitmap) {
                // Used only for logging; the file name saved on disk comes from formatImageName.
                String filename = url.substring(url.lastIndexOf("/") + 1);
                CdnLog.i(TAG, String.format(Locale.FRANCE, "Bitmap %s downloaded with success [Total bytes %d]"
                        , filename, bitmap.getByteCount()));
            }
            return bitmap;
        } catch (IOException e) {
            CdnLog.e(TAG, "getBitmapFromURL() - error of type: "
                    + e.getClass().getSimpleName() + ". Could not download the desired bitmap.");
            return null;
        }
    }

    /**
     * Saves a bitmap icon into the application data storage directory.
     * If the bitmap is null, does not save the image.
     *
     * @param bitmapName the name of the bitmap file.
     * @param bitmap     to save into application directory.
     * @return the File to save the bitmap.
     */
    private static File saveBitmap(String bitmapName, Bitmap bitmap) {
        File dataFilePath;
        if (bitmap == null) {
            CdnLog.e(TAG, "saveBitmap() - file " + bitmapName + " could not be saved. Bitmap icon is null...");
            return null;
        } else {
            String directoryPath = BasePlugin.getPluginContext().getApplication().getFilesDir().getPath() + File.separator;
            dataFilePath = new File(directoryPath + bitmapName);

            OutputStream out;
            try {
                out = new FileOutputStream(dataFilePath);
                // PNG is lossless, so the quality value 100 is ignored by the encoder.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                // On a write failure the File is still returned even though its content may be
                // missing or partial.
                CdnLog.d(TAG, e.getMessage(), e);
            }
        }
        return dataFilePath;
    }

    /**
     * Check the <code>jsonList</code> with the kept typed list
     * to make sure json is valid.
     *
     * @param jsonList   json elements to check
     * @param typedClass a java bean class
     * @param <E>        Json element type
     * @param <T>        Typed class type
     * @param <I>        Iterable element type
     * @return {@code true} if it matches typed class,
     * {@code false} otherwise
     */
    public static <E extends JsonElement, T, I extends Iterable<E>> boolean containsOnlyTypedItems(I jsonList, final Class<T> typedClass) {

        // An empty or null list is treated as invalid rather than vacuously valid.
        if (jsonList == null || jsonList.iterator() == null || !jsonList.iterator().hasNext()) {
            return false;
        }

        GsonBuilder gBuilder = new GsonBuilder();
        // The adapter lets typed beans that contain ActionRequest fields deserialize.
        gBuilder.registerTypeAdapter(ActionRequest.class, new ActionRequestAdapter());
        final Gson gson = gBuilder.create();

        for (JsonElement jsonElement : jsonList) {
            // checking type
            try {
                gson.fromJson(jsonElement, typedClass);
            } catch (Exception e) {
                return false;
            }

            // there is no identifier in json entry
            JsonObject jsonEntry = (JsonObject) jsonElement;
            // Every element needs an "identifier" key in addition to matching the bean type.
            if (!jsonEntry.has("identifier") || jsonEntry.get("identifier") == null) {
                CdnLog.e(TAG, "** containsOnlyTypedItems() - missing entry identifier.");
                CdnLog.e(TAG, "** containsOnlyTypedItems() - object: " + jsonEntry);
                return false;
            }
        }

        return true;
    }

    /**
     * Sends event when menu is updated
     */
    private static void sendMenuUpdateEvent() {
        Event event = EventType.ON_CUSTOM_EVENT.getEvent();
        event.clearInfo();
        event = event.withInfo("update_menu", "true");
        BasePlugin.getPluginContext().sendEvent(event);
        CdnLog.d(TAG, "Sent a menu update event.");
    }

    /**
     * Get the content of a file provided by its ID.
     *
     * @param context     application context
     * @param resourcedId resource ID
     * @return file content as a String
     * @throws IOException if there is an error while reading the file
     */
    public static String getFileContent(Application context, int resourcedId) throws IOException {
        // Build the output buffer
        final Writer writer = new StringWriter();

        // Raw resources are decoded as UTF-8, independent of the platform default charset.
        Reader reader = new BufferedReader(
                new InputStreamReader(
                        context.getResources().openRawResource(resourcedId),
                        "UTF-8")
        );

        try {
            int count;
            char[] buffer = new char[1024];
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
        } finally {
            // The reader is closed even when a read fails; the exception is still thrown to the
            // caller.
            reader.close();
        }

        return writer.toString();
    }
}
