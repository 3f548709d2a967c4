package com.ixrito.pluginuserpreferences;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixrito.composer.coreapi.plugin.BasePlugin;

import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

public final class UserPreferencesUtils {
    /**
     * Cache of encrypted stores keyed by store id, so each store is built once per process; the
     * map is not synchronised.
     */
    private static Map<String, SecurePreferences> securedPreferences = new HashMap<>();

    /**
     * The Android SharedPreferences sub store into the main shared preferences space.
     * ex: {"entries":{"lang":"FR"}, "store":"MY_SPECIFIC_STORE"}, the store is "MY_SPECIFIC_STORE".
     */
    public static final String USER_PREFERENCE_STORE_KEY = "store";

    /**
     * The default Android SharedPreferences sub store value.
     * Used to identify the principal shared preferences space.
     */
    private static final String USER_PREFERENCE_STORE_DEFAULT_VALUE = "GLOBAL";

    private UserPreferencesUtils() {
    }

    /**
     * Get the user preference sub store id.
     *
     * @param parameters the command parameters bundle.
     * @return The user preference store id if the store is specified in the parameters,
     * otherwise returns the default Android Shared peferences store value.
     */
    private static String getStore(final Bundle parameters) {
        // When no store parameter is given, the store defaults to GLOBAL.
        return parameters.getString(USER_PREFERENCE_STORE_KEY, USER_PREFERENCE_STORE_DEFAULT_VALUE);
    }

    /**
     * Get the Android SharedPreferences name for the given user preferences store id.
     *
     * @param parameters  the command parameters bundle.
     * @param isSecured   Define if the user preference space is a secured space or not.
     * @return The sharedPreferences name.
     */
    private static String getSharedPreferencesName(final Bundle parameters, final boolean isSecured) {
        final Application application = BasePlugin.getPluginContext().getApplication();
        // Example: package "a.b" with store "GLOBAL" gives "a.b~GLOBAL", and the secured form is
        // "a.b~secured~GLOBAL", so plain and secured files never share a name.
        return application.getPackageName() +
                (isSecured ? "~secured~" : "~") +
                getStore(parameters);
    }

    /**
     * Get the Android SharedPreferences instance for the given user preferences store id.
     *
     * @param parameters the command parameters bundle.
     * @return The sharedPreferences instance.
     */
    public static SharedPreferences getSharedPreferencesByStore(final Bundle parameters) {
        final Application application = BasePlugin.getPluginContext().getApplication();
        return application.getSharedPreferences(getSharedPreferencesName(parameters, false), Context.MODE_PRIVATE);
    }

    /**
     * Get the SecuredSharedPreferences instance for the given user preferences store id.
     *
     * @param parameters the command parameters bundle.
     * @return The securedSharedPreferences instance.
     */
    public static SecurePreferences getSecuredPreferencesByStore(final Bundle parameters) {
        // The cache key is the bare store id; the secured file name is derived only the first time
        // a store is built.
        final String store = getStore(parameters);
        SecurePreferences storePreference = securedPreferences.get(store);
        if(storePreference == null){
            final Application application = BasePlugin.getPluginContext().getApplication();
            storePreference = new SecurePreferences(application, store, getSharedPreferencesName(parameters, true));
            securedPreferences.put(store, storePreference);
        }
        return storePreference;
    }
}
