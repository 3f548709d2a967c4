package com.teldatec.pushnotifs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class TeldatecPushNotifManager {

    public static final String VERSION = "1.1.0";

    public static final String COMMIT = "$Id: 765e9325bc0e33e129e6c1e5c6c642e7a667d28e $";

    public static final String EXTRA_TELDATEC_PUSHNOTIF_NID = "EXTRA_TELDATEC_PUSHNOTIF_NID";

    public static final String ACK_RECEIVE = "0";
    public static final String ACK_OPENED = "10";
    public static final String ACK_CLICKED = "20";
    public static final String ACK_COMPLETED = "30";

    /** Action de broadcast pour les push disponibles. */
    public static final String ACTION_RECEIVE = "com.teldatec.pushnotifs.RECEIVE_PUSH";

    private boolean initialized = false;

    class Setting {
        boolean enabled;
        String key;
        String value;

        public Setting(boolean enabled, String key, String value) {
            this.enabled = enabled;
            this.key = key;
            this.value = value;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

    }

    TeldatecPushRegisterListener registerListener = null;

    private static TeldatecPushNotifManager instance;

    public static TeldatecPushNotifManager getInstance() {
        if (instance == null) {
            instance = new TeldatecPushNotifManager();
        }
        return instance;
    }

    private TeldatecPushNotifManager() {
    }


    // ne pas appeler cette méthode si ce n'est pas nécessaire
    void ensureInitialized(Context context) {
        if (!initialized) {
            SdkConfig.getInstance().init(context);
            initialized = true;
        }
    }

    /**
     * Failures after the config lookup (missing package info, logging before init, a bad extras
     * map) are swallowed by the outer catch, so the token is then never posted and the caller gets
     * no signal.
     */
    void sendRegistrationIdToBackend(String teldatec_id, Map extras, Context context) throws TeldatecPushNotifManagerNotInitializedException {

        if (!initialized) {
            ensureInitialized(context);
        }


        PushLog.debug("sendRegistrationIdToBackend " + teldatec_id + " with extras : " + extras);

        String url = null;
        try {
            url = SdkConfig.getInstance().getRegisterUrl();
        } catch (Exception ignored) {
        }
        try {
            // contingence si la récupération du fichier de conf est impossible
            if (url == null || url.length() == 0) {
                if (SdkConfig.getInstance().isHttps()) {
                    url = "https://push-gateway.example/connector/token/update";
                } else {
                    url = "http://push-gateway.example/connector/token/update";
                }
            }
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            Map params = new HashMap();
            params.put("appid", SdkConfig.getInstance().getTeldatecId());
            params.put("token", teldatec_id);
            params.put("type", "GCM");
            params.put("osversion", Integer.toString(Build.VERSION.SDK_INT));
            params.put("appversion", pInfo.versionName);
            // generation d'un mobileId
            String mobileId = MobileIdHelper.getOrCreateId(context);
            params.put("mobileid", mobileId);

            // Extras travel as a single JSON string under "parameters", not as separate form
            // fields.
            params.put("parameters", toJson(extras));

            PushLog.debug(url);
            PushLog.debug(params.toString());

            // envoi non bloquant sur le backend pour lui transmettre le token
            postAsync(context.getApplicationContext(), url, params);

        } catch (Exception e) {
        }
    }

    private static String toJson(Map params) {
        JSONObject json = new JSONObject(params);
        return json.toString();
    }

    /**
     * "parameters" is only added when extraParamMap is non-null; an empty map still yields the
     * string "{}".
     */
    private Map buildAckParams(String nid, String code, Map extraParamMap) {

        try {

            Map params = new HashMap();
            params.put("nid", nid);
            params.put("code", code);
            if (extraParamMap != null) {
                params.put("parameters", TeldatecPushNotifManager.toJson(extraParamMap));
            }

            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	
  
    /**
     * Registers the application asynchronously.
     */
    private void registerAsync(Context context, Map extras) {


        if (!initialized) {
            ensureInitialized(context);
        }


        RegisterTask task = new RegisterTask(this, context, extras);
        task.execute();
    }

    /**
     * Gets the current app version code.
     */
    private static int getVersionCode(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * A null map encodes to an empty body. Keys and values are URL-encoded as UTF-8 and joined
     * with "&", e.g. {a=1 2} gives "a=1+2". Every key and value is treated as a String, so a
     * non-String entry fails with a cast error here.
     */
    private static String encodeParams(Map params) throws UnsupportedEncodingException {

        if (params == null) return "";

        boolean first = true;
        StringBuilder result = new StringBuilder();
        Iterator<Entry<String, String>> iterator = params.entrySet().iterator();

        while (iterator.hasNext()) {
            if (first)
                first = false;
            else
                result.append("&");
            Entry<String, String> param = iterator.next();
            result.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=").append(
                    URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * <pre>
     * <b> Sauvegarde la registration sur le téléphone. </b>
     *
     * <i>méthode interne pour la tache d'enregistrement. non présente dans l'API! </i>
     * </pre>
     */
    final void saveRegistration(Context context, String registrationId, Map extraParametersMap) throws TeldatecPushNotifManagerNotInitializedException {


        if (!initialized) {
            ensureInitialized(context);
        }

        final SharedPreferences prefs = getPreferences(context);
        int appVersion = getVersionCode(context);
        PushLog.info("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", registrationId);
        editor.putInt("appVersion", appVersion);
        editor.putString("extras", toJson(extraParametersMap));
        editor.commit();
    }

    private SharedPreferences getPreferences(Context context) {

        return context.getSharedPreferences(
                "teldatec_pushnotifs_sharedpreferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the application context is handed to the background task, so the task never holds an
     * Activity.
     */
    private static void postAsync(Context context, String url, Map params) {

        Context appContext = context.getApplicationContext();
        (new RegistrationSyncTask(appContext, url, params)).execute();
    }

    final void clearRegistration(Context context) throws TeldatecPushNotifManagerNotInitializedException {

        if (!initialized) {
            ensureInitialized(context);
        }


        final SharedPreferences prefs = getPreferences(context);

        PushLog.info("Removing stored regId and app version");
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("registration_id");
        editor.remove("appVersion");
        editor.remove("extras");
        editor.commit();
    }

    /**
     * This runs synchronously and must not be called on the main thread. A null or malformed URL
     * returns without sending anything, and I/O errors are printed, not thrown.
     */
    static void sendPostRequest(Context context, String url, Map params) {
        if (url == null) return;

        URL connectorURL = null;
        try {
            connectorURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        try {
            // chargement des données BAT
            Map<String, String> batParamMap = loadBatParameters(context);

            // ajout des infos BAT dans le json des extra params
            JSONObject json = new JSONObject();
            // The "bat" and "bat_key" entries become top-level form fields and may overwrite
            // caller params of the same name; every other entry goes into the JSON string under
            // "bat_parameters".
            for (Entry<String, String> entry : batParamMap.entrySet()) {

                // clef bat ou bat_key, on ajoute aux parametres du post
                if ("bat".equals(entry.getKey()) || "bat_key".equals(entry.getKey())) {
                    params.put(entry.getKey(), entry.getValue());
                } else {
                    // les autres parametres sont encodes dans un objet json
                    json.put(entry.getKey(), entry.getValue());
                }

            }

            // Even when no BAT data is found, "bat_parameters" is still sent, as "{}". This
            // mutates the caller's map.
            params.put("bat_parameters", json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpURLConnection connection = null;
        try {
            // Create connection to connectorURL
            connection = (HttpURLConnection) connectorURL.openConnection();

            // specify version and library info
            connection.setRequestProperty("OCPush-version", VERSION);
            connection.setRequestProperty("OCPush-commit", COMMIT);
            // Set to POST
            connection.setDoOutput(true);

            // Write the encoded parameters
            OutputStream output = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output,
                    "UTF-8"));

            writer.write(encodeParams(params));
            writer.flush();
            writer.close();

            output.close();

            // The body has already been written, so connect() changes nothing here;
            // getResponseCode() is what waits for the reply.
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                PushLog.debug("request " + url + " was sent with success");
            } else {
                PushLog.debug("request " + url + " returned with code " + connection.getResponseCode());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (TeldatecPushNotifManagerNotInitializedException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Charge les données depuis le SDK BAT
     */
    private static Map loadBatParameters(Context context) {
        // tentative de chargement du SDK BAT
        try {
            // on charge la méthode getBatParams de la classe BatUtils du SDK BAT
            Class batUtilsClass = Class.forName("com.teldatec.sdk_bat.BatUtils");
            try {
                Method agetBatParamsMethod = batUtilsClass.getMethod("getBatParams", Context.class);

                try {

                    // on invoque la méthode
                    return (Map) agetBatParamsMethod.invoke(null, context);
                } catch (IllegalAccessException e) {
                    PushLog.warnWithException("Impossible de charger les donn\ufffdes du SDK BAT", e);
                } catch (IllegalArgumentException e) {
                    PushLog.warnWithException("Impossible de charger les donn\ufffdes du SDK BAT", e);
                } catch (InvocationTargetException e) {
                    PushLog.warnWithException("Impossible de charger les donn\ufffdes du SDK BAT", e);
                }

            } catch (NoSuchMethodException e) {
                PushLog.warnWithException("Impossible de charger les donn\ufffdes du SDK BAT", e);
            }
        } catch (ClassNotFoundException e) {
            // si la classe n'est pas présente on retourne une map vide
            PushLog.warnWithException("Impossible de charger les donn\ufffdes du SDK BAT", e);


        }


        return new HashMap();

    }




    public String generateUniqueMobileId(Context context) {
        return MobileIdHelper.getOrCreateId(context);
    }

    public TeldatecPushRegisterListener getRegisterListener() {
        return registerListener;
    }

    /**
     * An empty string means "not registered": either no ID is stored, or it was saved under a
     * different versionCode. The MIN_VALUE default makes a missing version never match.
     */
    public String getRegistrationId(Context context) throws TeldatecPushNotifManagerNotInitializedException {
        if (!initialized) {
            ensureInitialized(context);
        }

        final SharedPreferences prefs = getPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            PushLog.debug("Registration not found.");
            return "";
        }

        // Check if app was updated; if so, the stored registration ID is not returned
        int registeredVersion = prefs.getInt("appVersion",
                Integer.MIN_VALUE);
        int currentVersion = getVersionCode(context);
        if (registeredVersion != currentVersion) {
            PushLog.debug("App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * <b>Obligatoire pour initialiser le sdk.</b>
     * <p/>
     * Charge les paramètres du fichier de config et enregistre l'identifiant mobile donné.
     *
     * @param application
     * @param id
     */
    public void init(Context application, String id) {
        // Configuration loads only once per process; later calls only replace the mobile id.
        if (!initialized) {
            SdkConfig.getInstance().init(application);
            initialized = true;

        }

        MobileIdHelper.setId(id, application);
    }

    /**
     * <pre>
     * <b> Enregistre le téléphone de manière asynchrone </b>
     *
     * - vérifie si l'utilisateur a déjà un id enregistré.
     * - Si ce n'est pas le cas, lance l'enregistrement en tâche de fond.
     * - Si un id existe déjà, il est renvoyé au backend avec les paramètres.
     * </pre>
     */
    public void register(Context context)
            throws TeldatecPushNotifManagerNotInitializedException {


        if (!initialized) {
            ensureInitialized(context);
        }

        // chargement des derniers paramètres sauvegardés
        TeldatecExtraParameters params = TeldatecExtraParameters.loadLastSavedParameters(context);

        register(context, params.toMap());

    }

    /**
     * The saved parameters are loaded first and the caller's map is applied over them, so on
     * duplicate keys the caller wins. With no stored ID, registration runs in the background;
     * otherwise the existing ID is re-sent and the listener is notified at once.
     */
    public void register(Context context, Map extraParamMap)
            throws TeldatecPushNotifManagerNotInitializedException {

        if (!initialized) {
            ensureInitialized(context);
        }


        // derniers paramètres sauvegardés
        Map extraParameterMap = new HashMap(TeldatecExtraParameters.loadLastSavedParameters(context).toMap());

        // ajout des paramètres saisis par l'utilisateur.
        // attention! les paramètres en double avec ceux qu'on vient de charger sont écrasés
        if (extraParamMap != null) {
            extraParameterMap.putAll(extraParamMap);
        }


        String registrationId = getRegistrationId(context);

        if (registrationId == null || registrationId.length() == 0) {
            // Register in background thread
            registerAsync(context, extraParameterMap);
        } else {
            PushLog.debug("we already have a registered Id : " + registrationId);
            sendRegistrationIdToBackend(registrationId, extraParameterMap, context
                    .getApplicationContext());
            if (registerListener != null) {
                registerListener.onRegisterSuccess(registrationId);
            }
        }
    }

    public void sendPngvAck(Context context, String nid, String code) {
        if (nid == null || nid.length() <= 0) {
            PushLog.warn("nid is null, no Ack sent");
        } else {
            sendPngvAck(context, nid, code, null);
        }
    }

    /**
     * Envoie l'acquittement (ACK_*) de la notification nid de manière synchrone.
     */
    public void sendPngvAck(Context context, String nid, String code, Map extraParamMap) {
        if (nid == null || nid.length() <= 0) {
            PushLog.warn("nid is null, no Ack sent");
        } else {
            // derniers paramètres sauvegardés
            Map extraParameterMap = new HashMap(TeldatecExtraParameters.loadLastSavedParameters(context).toMap());

            // ajout des paramètres saisis par l'utilisateur.
            // attention! les paramètres en double avec ceux qu'on vient de charger sont écrasés
            if (extraParamMap != null) {
                extraParameterMap.putAll(extraParamMap);
            }

            sendPostRequest(context.getApplicationContext(), SdkConfig.getInstance().getAckUrl(),
                    buildAckParams(nid, code, extraParameterMap));
        }
    }


    public void sendPngvAckAsync(Context context, String nid, String code) {
        if (nid == null || nid.length() <= 0) {
            PushLog.warn("nid is null, no Ack sent");
        } else {
            sendPngvAckAsync(context, nid, code, null);
        }
    }

    public void sendPngvAckAsync(Context context, String nid, String code, Map extraParamMap) {
        if (nid == null || nid.length() <= 0) {
            PushLog.warn("nid is null, no Ack sent");
        } else {
            // derniers paramètres sauvegardés
            Map extraParameterMap = new HashMap(TeldatecExtraParameters.loadLastSavedParameters(context).toMap());

            // ajout des paramètres saisis par l'utilisateur.
            // attention! les paramètres en double avec ceux qu'on vient de charger sont écrasés
            if (extraParamMap != null) {
                extraParameterMap.putAll(extraParamMap);
            }

            postAsync(context.getApplicationContext(), SdkConfig.getInstance().getAckUrl(),
                    buildAckParams(nid, code, extraParameterMap));
        }
    }

    /**
     * <pre>
     * <i>Interne.</i>
     * <b> Demande l'envoi d'une push de test </b>
     *
     * @param context
     * @param message : jsonString de la notification. si c'est null ou vide, une notification par défaut est utilisée
     * </pre>
     */
    public void sendTestPush(Context context, String message) {

        if (!initialized) {
            ensureInitialized(context);
        }


        try {

            if (message == null || message.length() == 0) {
                // An empty or null message is replaced by a default JSON notification.
                message = "{\"title\":\"titre push test\",\"message\":\"message de la push de test\"}";
            }

            Map params = new HashMap();

            params.put("type", "GCM");
            params.put("appid", SdkConfig.getInstance().getTeldatecId());
            params.put("login", SdkConfig.getInstance().getLogin());
            params.put("password", SdkConfig.getInstance().getPassword());
            params.put("content", message);
            // An empty token is sent when there is no current registration.
            params.put("token", getRegistrationId(context));

            String url = "https://push-gateway.example/connector/pn/send";
            postAsync(context.getApplicationContext(), url, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Définit le listener appelé lors de l'enregistrement. NOTE: le listener ne doit
     * pas être lié à une activité, parce qu'une nouvelle est créée à chaque redémarrage / rotation.
     *
     * @param registerListener
     */
    public void setRegisterListener(TeldatecPushRegisterListener registerListener) {
        this.registerListener = registerListener;
    }

    /**
     * <pre>
     * <b> Supprime l'enregistrement PushNotification </b>
     * </pre>
     */
    public void unregisterAsync(Context context) {

        if (!initialized) {
            ensureInitialized(context);
        }


        UnregisterTask unregTask = new UnregisterTask(this, context);
        unregTask.execute();
    }


}
