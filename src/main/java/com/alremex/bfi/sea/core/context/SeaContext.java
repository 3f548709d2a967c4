/*
 * Keeps SDK state in two places. The properties file name and the configuration live only in this
 * object's fields. The random id, the current and pending SEA ids, the enrolled id set and the
 * activation step sit in a private SharedPreferences file and are read back on every get. Writes
 * go through apply, so later reads see them at once while the disk write happens in the
 * background.
 */
package com.alremex.bfi.sea.core.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.alremex.bfi.wta.protocol.common.ConfigurationData;

import java.util.HashSet;
import java.util.Set;

/**
 * State of the SDK on this device: its configuration, the terminal's random id, the SEA ids enrolled
 * here, the current one and the activation in progress. All but the configuration outlive the
 * process.
 */
public class SeaContext {

    private static final String STORE = "sea_context";
    private static final String KEY_RANDOM_ID = "randomId";
    private static final String KEY_SEA_ID = "seaId";
    private static final String KEY_SEA_IDS = "seaIds";
    private static final String KEY_PENDING_SEA_ID = "pendingSeaId";
    private static final String KEY_ACTIVATION_STEP = "activationStep";

    private final Context context;
    /**
     * Preferences are looked up by name, so every SeaContext in the process shares the same stored
     * values.
     */
    private final SharedPreferences store;
    private String propertiesFileName;
    private ConfigurationData configuration;

    public SeaContext(Context context) {
        this.context = context;
        this.store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    public String getPropertiesFileName() {
        return propertiesFileName;
    }

    public void setPropertiesFileName(String propertiesFileName) {
        this.propertiesFileName = propertiesFileName;
    }

    public ConfigurationData getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ConfigurationData configuration) {
        this.configuration = configuration;
    }

    public String getRandomId() {
        return store.getString(KEY_RANDOM_ID, null);
    }

    public void setRandomId(String randomId) {
        store.edit().putString(KEY_RANDOM_ID, randomId).apply();
    }

    /**
     * The SEA id the profile operations work on.
     */
    public String getSeaId() {
        return store.getString(KEY_SEA_ID, null);
    }

    public void setSeaId(String seaId) {
        store.edit().putString(KEY_SEA_ID, seaId).apply();
    }

    public Set<String> getSeaIds() {
        // The set that getStringSet returns must not be modified, so a copy is returned; callers
        // and addSeaId may change the copy freely.
        return new HashSet<>(store.getStringSet(KEY_SEA_IDS, new HashSet<String>()));
    }

    public void addSeaId(String seaId) {
        Set<String> seaIds = getSeaIds();
        // Because the ids are a set, adding an id that is already enrolled changes nothing.
        seaIds.add(seaId);
        store.edit().putStringSet(KEY_SEA_IDS, seaIds).apply();
    }

    public void removeSeaId(String seaId) {
        Set<String> seaIds = getSeaIds();
        seaIds.remove(seaId);
        SharedPreferences.Editor editor = store.edit().putStringSet(KEY_SEA_IDS, seaIds);
        // Removing the current id also clears it, so getSeaId answers null afterwards; a null id
        // clears nothing.
        if (seaId != null && seaId.equals(getSeaId())) {
            editor.remove(KEY_SEA_ID);
        }
        editor.apply();
    }

    public String getPendingSeaId() {
        return store.getString(KEY_PENDING_SEA_ID, null);
    }

    /**
     * Steps of the activation in progress: 0 for none, then one per step done.
     */
    public int getActivationStep() {
        return store.getInt(KEY_ACTIVATION_STEP, 0);
    }

    public void setActivation(String pendingSeaId, int activationStep) {
        // Both keys are written in one edit, so the pending id and the step change together.
        // Putting a null id removes the key, after which getPendingSeaId answers null.
        store.edit().putString(KEY_PENDING_SEA_ID, pendingSeaId).putInt(KEY_ACTIVATION_STEP, activationStep).apply();
    }
}
