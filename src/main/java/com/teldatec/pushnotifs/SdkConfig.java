/*
 * Lazily created singleton holding settings loaded from the asset "teldatec_push.properties".
 * loadProperties keeps only entries whose key prefix before "-" matches the file's "mode" value
 * (default "prod") or "all", and stores them without that prefix. Every getter throws the
 * not-initialized exception until a load has run. After a load, missing keys read as "" for
 * strings, false for flags and 0 for ints.
 */
package com.teldatec.pushnotifs;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class SdkConfig {

    private Properties properties;

    private static SdkConfig instance;

    static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    Boolean isPropertyEnabled(String key) throws TeldatecPushNotifManagerNotInitializedException {
        if (properties == null) {
            throw new TeldatecPushNotifManagerNotInitializedException("Erreur lors de la r\ufffdcup\ufffdration de " + key);
        }
        // Only the exact, case-sensitive strings "1" and "true" count as enabled. "TRUE", "yes" or
        // a missing key give false.
        return properties.getProperty(key, "").equals("1") || properties.getProperty(key, "").equals("true");
    }

    void init(Context application) {
        loadProperties(application);
    }


    String getSenderId() throws TeldatecPushNotifManagerNotInitializedException {
        return getProperty("sender_id");
    }

    String getProperty(String key) throws TeldatecPushNotifManagerNotInitializedException {
        if (properties == null) {
            throw new TeldatecPushNotifManagerNotInitializedException("Erreur lors de la r\ufffdcup\ufffdration de " + key);
        }
        return properties.getProperty(key, "");

    }

    void loadProperties(Context application) {
        try {


            Properties master = new Properties();
            // Assigned before the asset is opened, so if opening fails the getters return defaults
            // instead of throwing.
            properties = new Properties();

            AssetManager assetManager = application.getAssets();

            InputStream input = assetManager.open("teldatec_push.properties");
            // load the existing properties file stored inside your assets
            // folder
            master.load(input);

            // initialisation du préfixe. si il n'y a pas de préfixe, on
            // considère que c'est la prod
            String prefix = master.getProperty("mode", "prod");
            // parcours de toute les clefs du fichier.
            for (Object mapKey : master.keySet()) {

                String key = mapKey.toString();
                String value = master.getProperty(key, "");
                String cleanedKey = "";
                String configPrefix = "";

                // Example: with mode=dev, "dev-sender_id" splits to ["dev","sender_id"] and is
                // stored as "sender_id", while "prod-sender_id" is skipped. Only the second
                // segment is kept, so "all-a-b" becomes "a". The "mode" key itself has no second
                // segment.
                String[] cleanedPrefix = key.split("-");
                if (cleanedPrefix.length > 0)
                    configPrefix = cleanedPrefix[0];
                if (cleanedPrefix.length > 1) {
                    cleanedKey = cleanedPrefix[1];
                }

                // si la clef a le préfixe du mode courant ou le préfixe "all",
                // on l'ajoute sans son préfixe. sinon, on l'ignore
                if (configPrefix.equals(prefix) || configPrefix.equals("all")) {
                    // When both "all-x" and "<mode>-x" exist, the one met later in keySet's
                    // unspecified order wins.
                    properties.setProperty(cleanedKey, value);
                }

            }

        } catch (IOException e) {
            // Only I/O errors are caught here, and entries copied before the error stay in
            // properties.
            e.printStackTrace();
        }
    }

    Integer getIntProperty(String key) throws TeldatecPushNotifManagerNotInitializedException {
        if (properties == null) {
            throw new TeldatecPushNotifManagerNotInitializedException("Erreur lors de la r\ufffdcup\ufffdration de " + key);
        }
        // A missing key gives 0. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(properties.getProperty(key, "0"));
    }

    public String getTeldatecId() throws TeldatecPushNotifManagerNotInitializedException {
        return getProperty("teldatec_id");
    }

    public String getAckUrl() throws TeldatecPushNotifManagerNotInitializedException {
        return getProperty("teldatec_ack_url");
    }

    public String getRegisterUrl() throws TeldatecPushNotifManagerNotInitializedException {
        return getProperty("teldatec_register_url");
    }

    public String getLogin() throws TeldatecPushNotifManagerNotInitializedException {
        return getProperty("teldatec_login");
    }

    public String getPassword() throws TeldatecPushNotifManagerNotInitializedException {
        return getProperty("teldatec_password");
    }

    /**
     * True only when "https" is "1" or "true" after prefix filtering.
     */
    public boolean isHttps() throws TeldatecPushNotifManagerNotInitializedException {
        return isPropertyEnabled("https");
    }
}
