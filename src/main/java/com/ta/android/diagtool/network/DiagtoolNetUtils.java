package com.ta.android.diagtool.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ta.android.diagtool.Diagtool;
import com.ta.android.diagtool.exception.DiagtoolException;
import com.ta.android.diagtool.utils.DiagtoolStack;
import com.ta.android.diagtool.utils.DiagtoolTerminalInfoGetter;
import com.ta.android.diagtool.utils.DiagtoolUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Network utils methods for the Diagtool object.
 */
public class DiagtoolNetUtils {

    // The list of urls enabled for reporting
    private static List<DiagtoolRequest> enabledUrls = new ArrayList<>();
    // The map of informations to send on the stack
    // [tag, [key, value]]
    private static Map<String, Map<String, String>> infoMap = new HashMap<>();

    /**
     * Set informations on the stack to send.
     *
     * @param info The map of informations to add.
     */
    public static void setInfo(String tag, Map<String, String> info)
            throws DiagtoolException {

        // Keyed by level; a missing level starts with an empty map.
        Map<String, String> infoToAdd = new HashMap<>();
        if (infoMap.containsKey(tag)) {
            infoToAdd = infoMap.get(tag);
        }

        infoToAdd.putAll(info);
        infoMap.put(tag, infoToAdd);
    }

    /**
     * Cleanup informations on the stack to send for a specific tag.
     */
    public static void clearInfo(String tag)
            throws DiagtoolException {

        infoMap.remove(tag);
    }

    /**
     * Set the url to send stack reports.
     *
     * @param url        The url you want use for reporting.
     * @param tag        The level the url reports for.
     * @param identifier The tag sent with the information.
     * @param mode       The mode
     */
    public static void enableUrl(String url,
                                 String tag,
                                 String identifier,
                                 Diagtool.Mode mode)
            throws DiagtoolException {

        // The request getters are mapped differently here: getTag holds the URL, getLevel the tag
        // argument and getIdentifier the identifier argument.
        for (DiagtoolRequest dr : enabledUrls) {
            if (dr.getTag().equals(url)
                    && dr.getLevel().equals(tag)
                    && dr.getIdentifier().equals(identifier)
                    && dr.getMode().equals(mode)) {

                // Only an exact match on URL, level, identifier and mode counts as a duplicate;
                // other combinations add a further entry.
                throw new DiagtoolException("URL already enabled.");
            }
        }

        enabledUrls.add(new DiagtoolRequest(url, tag, identifier, mode));
    }

    /**
     * Disable sending stack reports for all levels.
     * @param url The URL you want to disable.
     */
    public static void disableUrl(String url) {

        Iterator<DiagtoolRequest> it = enabledUrls.iterator();
        while (it.hasNext()) {
            DiagtoolRequest req = it.next();
            // getTag holds the URL, as set in enableUrl.
            if (req.getTag().equals(url)) {
                it.remove();
            }
        }
    }

    /**
     * Disable sending stack reports to the url for a specific level.
     * @param url The url you want to disable.
     * @param level The level for which you want to disable the URL.
     */
    public static void disableUrl(String url,
                                  String level) {

        Iterator<DiagtoolRequest> it = enabledUrls.iterator();
        while (it.hasNext()) {
            DiagtoolRequest req = it.next();
            if (req.getTag().equals(url)
                    && req.getLevel().equals(level)) {

                it.remove();
            }
        }
    }

    /**
     * Disable sending stack reports to the url for a specific level and mode.
     * @param url The url you want to disable.
     * @param level The level for which you want to disable the URL.
     * @param mode The Mode for which you want to disable the URL.
     */
    public static void disableUrl(String url,
                                  String level,
                                  Diagtool.Mode mode) {

        Iterator<DiagtoolRequest> it = enabledUrls.iterator();
        while (it.hasNext()) {
            DiagtoolRequest req = it.next();
            if (req.getTag().equals(url)
                    && req.getLevel().equals(level)
                    && req.getMode().equals(mode)) {

                it.remove();
            }
        }
    }

    /**
     * Method to send a stack.
     *
     * @param tag    The tag that identify these stack.
     * @param stack  The stack to send.
     */
    public static void sendMessage(String tag,
                                   List<String> stack,
                                   String identifier,
                                   String startDate)
            throws DiagtoolException {

        try {
            // With no URL enabled, nothing is sent and no preferences are read.
            if (enabledUrls.isEmpty()) {
                return;
            }

            SharedPreferences sharedPreferences = DiagtoolUtils.getContext()
                    .getSharedPreferences("SHARED_PREFS_KEYS", Context.MODE_PRIVATE);

            Date date = new Date();
            long now = date.getTime();

            RequestBodyObject bodyObject = new RequestBodyObject();
            bodyObject.addToInfo("identifier", identifier);
            bodyObject.addToInfo("startDate", startDate);

            // Add OS information
            bodyObject.addToInfo("OSName", DiagtoolTerminalInfoGetter.getOSName());
            bodyObject.addToInfo("OSVersion", DiagtoolTerminalInfoGetter.getOSVersion());
            bodyObject.addToInfo("terminalId", DiagtoolTerminalInfoGetter.getHashedTerminalId());

            // Get the informations specifics to this level
            if (infoMap.containsKey(tag)) {
                // Level-wide info comes after the fixed fields and before the per-URL tag entry.
                bodyObject.addToInfo(infoMap.get(tag));
            }

            // Create the json body object
            for (DiagtoolRequest dr : enabledUrls) {
                // Only requests registered for this level are posted.
                if (dr.getLevel().equals(tag)) {
                    // Add the info tag and the stack
                    bodyObject.addToInfo("tag", dr.getIdentifier());

                    if (dr.getMode().equals(Diagtool.Mode.DIAG)) {
                        // If it's a diag url, check if the diag part is inactive
                        String deactivations = sharedPreferences.getString("deactivation", "");

                        // Read on every DIAG request, so deactivations saved by an earlier URL's
                        // response in this loop are seen.
                        HashMap<String, Map<String, String>> deactivationMap = new Gson()
                                .fromJson(deactivations,
                                        HashMap.class);
                        // The stack is set again each time because an earlier URL may have cleared
                        // it.
                        bodyObject.setStack(stack);

                        if (deactivationMap != null) {
                            Map<String, String> currentRq = deactivationMap.get(dr.getTag());

                            if (currentRq != null) {
                                // Check if the deactivation is still active
                                if (currentRq.get("OFF") != null) {
                                    // OFF is stored in epoch milliseconds; until that time this
                                    // URL is skipped entirely.
                                    if (now < Long.parseLong(currentRq.get("OFF"))) {
                                        continue;
                                    }
                                }

                                // Check if the deactivation is still active
                                if (currentRq.get("OFF-DIAG") != null) {
                                    // OFF-DIAG keeps the info but drops the stack until its
                                    // expiry.
                                    if (now < Long.parseLong(currentRq.get("OFF-DIAG"))) {
                                        bodyObject.setStack(null);
                                    }
                                }
                            }
                        }
                    } else {
                        // Not diag mode (stats), no custom stack to send
                        bodyObject.setStack(null);
                    }

                    String s = new Gson().toJson(bodyObject);
                    Log.i("Diagtool", "Size: " + s.getBytes().length);

                    // The body is serialized again here; s is used only for the size log.
                    postToUrl(dr.getTag(), new Gson().toJson(bodyObject));
                }
            }

        } catch (DiagtoolException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure becomes one generic exception, and the cause is not kept.
            throw new DiagtoolException("Could not send stack to url(s)");
        }
    }

    /**
     * Function to send and manage a message with HTTPs
     *
     * @param url     The url
     * @param message The message
     * @throws DiagtoolException
     */
    private static void postToUrl(String url,
                                  String message)
            throws DiagtoolException {

        try {
            URL postURL = new URL(url);

            // The JSON goes form-encoded as the single parameter "Message".
            String postData = new Uri.Builder().appendQueryParameter("Message", message)
                    .build()
                    .getEncodedQuery();

            // The cast means a plain http URL fails here, so the https check below is always true
            // when it is reached.
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) postURL.openConnection();
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpsURLConnection.setRequestProperty("Content-Encoding", "application/gzip");
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            httpsURLConnection.setRequestProperty("Accept-Encoding", "application/gzip");
            httpsURLConnection.setRequestProperty("Diagtool-Version", "1.0.0");

            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);

            if (url.startsWith("https://")) {

                TrustManagerFactory trustManagerFactory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);

                // Use the platform's default trust managers
                TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();

                // Only the first default trust manager is used, and it must be X509.
                if (trustManagers[0] instanceof X509TrustManager) {
                    X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                    TlsSocketFactory sf = new TlsSocketFactory(new TrustManager[]{trustManager});
                    httpsURLConnection.setSSLSocketFactory(sf);
                } else {
                    throw new IllegalStateException("Unexpected default trust managers:"
                            + Arrays.toString(trustManagers));
                }
            }

            httpsURLConnection.connect();

            OutputStream os = httpsURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

            writer.write(postData);
            writer.flush();
            writer.close();

            os.close();

            // Any status other than 200 is ignored and handleResponse is not called.
            int responseCode = httpsURLConnection.getResponseCode();
            InputStream inputStream = httpsURLConnection.getInputStream();

            StringBuilder sb = new StringBuilder();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();

                handleResponse(sb.toString(), postURL.toString());
            }
        } catch (DiagtoolException e) {
            throw e;
        } catch (Exception e) {
            throw new DiagtoolException("Problem when sending/receiving data : " + e.getMessage());
        }
    }

    /**
     * Function to apply the server action
     */
    private static void applyServerAction(String action,
                                          String url)
            throws DiagtoolException {

        // Split the received string
        String[] split = action.split("=");

        // The action returned by the server if any
        switch (split[0]) {
            // Unknown action names fall through the switch and are silently ignored.
            case "ON":
                // Nothing to save for this action
                break;

            case "OFF":
                if (split.length == 2) {
                    // Splits between the last digit and the first non-digit, so "30m" gives "30"
                    // and "m".
                    String[] splitParameter = split[1].split("(?<=\\d)(?=\\D)");

                    if (splitParameter.length != 2) {
                        throw new DiagtoolException("The server action is not understandable.");
                    }

                    try {
                        int time = Integer.parseInt(splitParameter[0]);
                        String unit = splitParameter[1];

                        // Save the expiration date
                        saveDeactivation(computeExpiry(time, unit), url, split[0]);
                        // The break is inside the try, so a parse failure throws instead of
                        // falling through into OFF-DIAG.
                        break;
                    } catch (Exception e) {
                        throw new DiagtoolException("The server action is not understandable.");
                    }
                } else if (split.length == 1) {
                    // Save the expiration date
                    saveDeactivation(Long.MAX_VALUE, url, split[0]);
                    break;
                } else {
                    throw new DiagtoolException("The server action is not understandable.");
                }

            case "OFF-DIAG":
                if (split.length != 2) {
                    throw new DiagtoolException("The server action is not understandable.");
                } else {
                    String[] splitParameter = split[1].split("(?<=\\d)(?=\\D)");

                    if (splitParameter.length != 2) {
                        throw new DiagtoolException("The server action is not understandable.");
                    }

                    try {
                        int time = Integer.parseInt(splitParameter[0]);
                        String unit = splitParameter[1];

                        // Save the expiration date
                        saveDeactivation(computeExpiry(time, unit), url, split[0]);
                        break;
                    } catch (Exception e) {
                        throw new DiagtoolException("The server action is not understandable.");
                    }
                }
        }
    }

    /**
     * Function to handle response from the API Server
     */
    private static void handleResponse(String responseString,
                                       String url)
            throws DiagtoolException {

        // The response body java class
        ResponseBodyObject dbo;

        try {
            dbo = new Gson().fromJson(responseString, ResponseBodyObject.class);

            if (dbo.getAction() != null) {
                // Get the action returned by the server if any
                String actionString = dbo.getAction();

                // With or without ';', each action is applied in order, and the first bad one
                // stops the rest.
                if (actionString.contains(";")) {
                    String[] actions = actionString.split(";");

                    for (String a : actions) {
                        applyServerAction(a, url);
                    }
                } else {
                    applyServerAction(actionString, url);
                }
            }

        } catch (DiagtoolException e) {
            throw e;
        } catch (Exception e) {
            throw new DiagtoolException("Bad response format or parsing. : " + e.getMessage());
        }
    }

    /**
     * Function to compute the expiry date, according to the server action
     */
    private static long computeExpiry(int duration,
                                      String unit) {

        Date today = new Date();
        long now = today.getTime();
        // Held in a long so multiplication does not overflow int: 30 d gives 2,592,000,000 ms.
        long toInjectinDeactivations = duration;

        switch (unit) {
            case "ms":
                // Already in milliseconds
                break;
            case "s":
                toInjectinDeactivations = toInjectinDeactivations * 1000;
                break;
            case "m":
                toInjectinDeactivations = toInjectinDeactivations * 1000 * 60;
                break;
            case "h":
                toInjectinDeactivations = toInjectinDeactivations * 1000 * 60 * 60;
                break;
            case "d":
                toInjectinDeactivations = toInjectinDeactivations * 1000 * 60 * 60 * 24;
                break;

            default:
                // Unknown unit: no delay
                toInjectinDeactivations = -1;
                break;
        }

        if (toInjectinDeactivations > 0) {
            toInjectinDeactivations += now;
        } else {
            toInjectinDeactivations = now;
        }

        return toInjectinDeactivations;
    }

    /**
     * Function to save the deactivation in SharedPreferences
     */
    private static void saveDeactivation(long endTime,
                                         String url,
                                         String scope) {
        Map<String, String> scopeMap = new HashMap<>();

        scopeMap.put(scope, Long.toString(endTime));

        Map<String, Map<String, String>> topMap = new HashMap<>();
        topMap.put(url, scopeMap);

        Gson gson = new Gson();

        // Deactivations to store when none are persisted yet
        String deactivationsString = gson.toJson(topMap);

        SharedPreferences sharedPreferences = DiagtoolUtils.getContext()
                .getSharedPreferences("SHARED_PREFS_KEYS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String deactivations = sharedPreferences.getString("deactivation", "");

        // When nothing is stored yet, the map built above is saved as is.
        if (!deactivations.isEmpty()) {
            // Update the existing deactivations map
            HashMap<String, Map<String, String>> localReferent = gson.fromJson(deactivations,
                    HashMap.class);

            if (localReferent.get(url) != null) {
                Map<String, String> updatedScopes = localReferent.get(url);
                // Overwrites only this scope, so OFF and OFF-DIAG for one URL are kept side by
                // side.
                updatedScopes.put(scope, Long.toString(endTime));
                localReferent.put(url, updatedScopes);
            } else {
                localReferent.put(url, scopeMap);
            }

            deactivationsString = gson.toJson(localReferent);
        }

        editor.putString("deactivation", deactivationsString);
        // apply writes asynchronously, but later reads of the same preferences object see the new
        // value.
        editor.apply();
    }

    /**
     * Method to get the persisted aggregated stack
     *
     * @return The persisted stacks by level
     */
    public static HashMap<String, List<DiagtoolStack>> getAggregatedStack() {

        Gson gson = new Gson();
        Context context = DiagtoolUtils.getContext();
        HashMap<String, List<DiagtoolStack>> lastAggregatedStack = new HashMap<>();

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS_KEYS",
                Context.MODE_PRIVATE);

        String persisted = sharedPreferences.getString("aggregatedStack", "");

        if (!persisted.isEmpty()) {
            // A stored value of "null" parses to null, which is returned in place of an empty map.
            lastAggregatedStack = gson.fromJson(persisted,
                    new TypeToken<HashMap<String, List<DiagtoolStack>>>() {
                    }
                            .getType());
        }

        return lastAggregatedStack;
    }

    /**
     * Remove all the aggregation persisted
     */
    public static void removeAllPersistedStack() {

        SharedPreferences sharedPreferences = DiagtoolUtils.getContext()
                .getSharedPreferences("SHARED_PREFS_KEYS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String persisted = sharedPreferences.getString("aggregatedStack", "");

        if (!persisted.isEmpty()) {
            // Storing null removes the key, so later reads return the "" default.
            editor.putString("aggregatedStack", null);
            editor.apply();
        }
    }

    /**
     * Remove the aggregation persisted for the specified tag
     */
    public static void removePersistedStackByLevel(String tag) {

        // The instance of gson parser
        Gson gson = new Gson();

        SharedPreferences sharedPreferences = DiagtoolUtils.getContext()
                .getSharedPreferences("SHARED_PREFS_KEYS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String persisted = sharedPreferences.getString("aggregatedStack", "");

        if (!persisted.isEmpty()) {
            // get the aggregations persisted
            HashMap<String, List<DiagtoolStack>> aggregatedPersisted = gson.fromJson(persisted,
                    new TypeToken<HashMap<String, List<DiagtoolStack>>>() {
                    }
                            .getType());

            // The result is written back even when the tag was absent.
            if (aggregatedPersisted.containsKey(tag)) {
                //remove the aggregations for the specified tag
                aggregatedPersisted.remove(tag);
            }

            //persist all the remaining aggregations
            persisted = gson.toJson(aggregatedPersisted);
            editor.putString("aggregatedStack", persisted);
            editor.apply();
        }
    }
}
