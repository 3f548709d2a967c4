/*
 * Loads plugin descriptor JSON files from raw resources and serves typed lookups of the actions
 * each one declares. initInstance reads the resource into one JSONObject and builds a
 * PluginDescriptor from its "Plugin" object. It fills four key-to-action maps from the blocks
 * named by ActionType, then caches the pair in a static map keyed by resource id. Every getter
 * first checks that cache and throws IllegalStateException when initInstance has not run for that
 * id. Single-key lookups log a missing key and return null rather than throwing.
 */
package com.ixrito.composer.coreapi.plugin;

import android.app.Application;
import android.util.Pair;

import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PluginDescriptionHelper {

    private final static String TAG = "PluginDescriptionHelper";

    /**
     * Each constant names the JSON array that holds its actions and the field names for the key
     * and display name in each entry; for example, CONSUMED_COMMAND reads "commandKey" and
     * "commandName" from each entry of "PluginConsumedCommands".
     */
    enum ActionType {
        EXPOSED_COMMAND("PluginExposedCommands", "commandKey", "commandName"),
        EXPOSED_NAVIGATION("PluginExposedNavigations", "navigationKey", "navigationName"),
        CONSUMED_COMMAND("PluginConsumedCommands", "commandKey", "commandName"),
        CONSUMED_NAVIGATION("PluginConsumedNavigations", "navigationKey", "navigationName");

        String mBlockName, mActionKey, mActionName;

        ActionType(String navigations, String key, String name) {
            mBlockName = navigations;
            mActionKey = key;
            mActionName = name;
        }
    }

    /**
     * Parsed header of one descriptor plus its four action maps; initInstance builds it and
     * assigns the maps right after construction.
     */
    public static class PluginDescriptor {
        private String mFilename;

        private String mName, mAcronym, mClazz, mDescription;
        /**
         * Each map is keyed by action key and holds only the subclass matching its block.
         */
        Map<String, ExposedCommandName> mExposedCommands;
        Map<String, ExposedNavigationName> mExposedNavigations;
        Map<String, ConsumedCommandName> mConsumedCommands;
        Map<String, ConsumedNavigationName> mConsumedNavigations;

        public String getAcronym() {
            return mAcronym;
        }

        public String getClazz() {
            return mClazz;
        }


        // Need to remember the resource id to access to plugin-specific descriptor
        int mDescriptorFileResId;

        /**
         * Private constructor
         */
        private PluginDescriptor(int fileResId, String filename, JSONObject jsonPlugin) throws JSONException {
            // The resource id is what the static getters use to find this descriptor in the cache.
            mDescriptorFileResId = fileResId;
            mFilename = filename;
            // name, acronym and androidClass are required, so getString throws JSONException when
            // one is missing; description is optional and optString falls back to an empty string.
            mName = jsonPlugin.getString("name");
            mAcronym = jsonPlugin.getString("acronym");
            mClazz = jsonPlugin.getString("androidClass");
            mDescription = jsonPlugin.optString("description");
        }
    }

    /**
     * Cache of parsed descriptors keyed by raw resource id, each pairing the whole JSON document
     * with its descriptor; entries are only added inside synchronized initInstance.
     */
    private final static Map<Integer, Pair<JSONObject,PluginDescriptor>> mDescriptors = new HashMap<>();

    /**
     * Shared lookup behind the four single-action getters: it checks that the resource was
     * initialized, picks the map for the action type, and returns the action under the key or
     * null.
     */
    private static ActionName getActionDescription(int fileResId, ActionType actionType, String actionKey) {
        ActionName action = null;
        if (!mDescriptors.containsKey(fileResId)) {
            throw new IllegalStateException("PluginDescriptionHelper not initialized!");
        }
        switch (actionType) {
            case EXPOSED_COMMAND:
                action = mDescriptors.get(fileResId).second.mExposedCommands.get(actionKey);
                break;
            case EXPOSED_NAVIGATION:
                action = mDescriptors.get(fileResId).second.mExposedNavigations.get(actionKey);
                break;
            case CONSUMED_COMMAND:
                action = mDescriptors.get(fileResId).second.mConsumedCommands.get(actionKey);
                break;
            case CONSUMED_NAVIGATION:
                action = mDescriptors.get(fileResId).second.mConsumedNavigations.get(actionKey);
                break;
        }
        // Example: a missing key "share" for CONSUMED_COMMAND logs that "share" was not found as
        // commandKey in PluginConsumedCommands, then null is returned.
        if (action == null) {
            CdnLog.e(TAG, "Incomplete plugin descriptor resource file "
                    + mDescriptors.get(fileResId).second.mFilename
                    + ": " + actionKey + " not found as " + actionType.mActionKey
                    + " in " + actionType.mBlockName);
        }
        return action;
    }

    public static ConsumedCommandName getConsumedCommand(PluginDescriptor pluginDescriptor, String actionKey) {
        // The cast holds because parseJsonIntentBlock only puts ConsumedCommandName objects into
        // the consumed-command map.
        return (ConsumedCommandName) getActionDescription(pluginDescriptor.mDescriptorFileResId,
                ActionType.CONSUMED_COMMAND, actionKey);
    }

    public static Collection<ConsumedCommandName> getConsumedCommands(PluginDescriptor pluginDescriptor) {
        if (!mDescriptors.containsKey(pluginDescriptor.mDescriptorFileResId)) {
            throw new IllegalStateException("PluginDescriptionHelper not initialized!");
        }
        // Returns the HashMap's live values view rather than a copy.
        return mDescriptors.get(pluginDescriptor.mDescriptorFileResId).second.mConsumedCommands.values();
    }

    public static ConsumedNavigationName getConsumedNavigation(PluginDescriptor pluginDescriptor, String actionKey) {
        return (ConsumedNavigationName) getActionDescription(pluginDescriptor.mDescriptorFileResId,
                ActionType.CONSUMED_NAVIGATION, actionKey);
    }

    public static Collection<ConsumedNavigationName> getConsumedNavigations(PluginDescriptor pluginDescriptor) {
        if (!mDescriptors.containsKey(pluginDescriptor.mDescriptorFileResId)) {
            throw new IllegalStateException("PluginDescriptionHelper not initialized!");
        }
        return mDescriptors.get(pluginDescriptor.mDescriptorFileResId).second.mConsumedNavigations.values();
    }

    /**
     * Callers pass the same resource id given to initInstance; the returned descriptor is then the
     * argument for the other getters.
     */
    public static PluginDescriptor getDescriptor(int fileResId) throws IllegalStateException {
        if (!mDescriptors.containsKey(fileResId)) {
            throw new IllegalStateException("PluginDescriptionHelper not initialized!");
        }
        return mDescriptors.get(fileResId).second;
    }

    public static ExposedCommandName getExposedCommand(PluginDescriptor pluginDescriptor, String actionKey) {
        return (ExposedCommandName) getActionDescription(pluginDescriptor.mDescriptorFileResId,
                ActionType.EXPOSED_COMMAND, actionKey);
    }

    public static Collection<ExposedCommandName> getExposedCommands(PluginDescriptor pluginDescriptor) {
        if (!mDescriptors.containsKey(pluginDescriptor.mDescriptorFileResId)) {
            throw new IllegalStateException("PluginDescriptionHelper not initialized!");
        }
        return mDescriptors.get(pluginDescriptor.mDescriptorFileResId).second.mExposedCommands.values();
    }

    public static ExposedNavigationName getExposedNavigation(PluginDescriptor pluginDescriptor, String actionKey) {
        return (ExposedNavigationName) getActionDescription(pluginDescriptor.mDescriptorFileResId,
                ActionType.EXPOSED_NAVIGATION, actionKey);
    }

    public static Collection<ExposedNavigationName> getExposedNavigations(PluginDescriptor pluginDescriptor) {
        if (!mDescriptors.containsKey(pluginDescriptor.mDescriptorFileResId)) {
            throw new IllegalStateException("PluginDescriptionHelper not initialized!");
        }
        return mDescriptors.get(pluginDescriptor.mDescriptorFileResId).second.mExposedNavigations.values();
    }

    public static synchronized void initInstance(PluginContext pluginContext, int pluginDescriptorFileResId) {
        // Delegates to the Application overload; the nested synchronized call is allowed because
        // Java monitors are reentrant.
        initInstance(pluginContext.getApplication(), pluginDescriptorFileResId);
    }

    /**
     * Builds one block's map from the JSON array named by the action type, with the switch picking
     * the matching subclass. Only consumed entries read "mandatory", and optBoolean gives false
     * when it is absent. So consumed actions always carry a non-null flag, while exposed ones keep
     * null.
     */
    private static Map<String,? extends ActionName> parseJsonIntentBlock(String filename,
                                                                         JSONObject jsonDoc,
                                                                         PluginDescriptionHelper.ActionType blockName) {
        Map<String,ActionName> intents = new HashMap<>();
        try {
            // getJSONArray throws when the block is absent, so all four arrays must exist in the
            // file, even if empty.
            JSONArray jArray = jsonDoc.getJSONArray(blockName.mBlockName);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.getJSONObject(i);
                // Each entry needs both its key and name field; one missing field aborts parsing
                // of the whole file.
                String key = jObj.getString(blockName.mActionKey),
                       name = jObj.getString(blockName.mActionName);

                // A repeated key replaces the earlier entry, because put overwrites it.
                switch (blockName) {
                    case CONSUMED_COMMAND:
                        intents.put(key, new ConsumedCommandName(key, name, jObj.optBoolean("mandatory")));
                        break;
                    case CONSUMED_NAVIGATION:
                        intents.put(key, new ConsumedNavigationName(key, name, jObj.optBoolean("mandatory")));
                        break;
                    case EXPOSED_COMMAND:
                        intents.put(key, new ExposedCommandName(key, name));
                        break;
                    case EXPOSED_NAVIGATION:
                        intents.put(key, new ExposedNavigationName(key, name));
                        break;
                }
            }
        } catch (JSONException e) {
            // The error is rethrown as IllegalStateException naming the file; initInstance's catch
            // does not handle this type, so it propagates unchanged.
            throw new IllegalStateException("Unreadable plugin descriptor resource file " + filename, e);
        }
        return intents;
    }

    /**
     * Reads the whole raw resource as UTF-8 text in 1024-char chunks and parses it as a single
     * JSON object, so the file must hold one top-level object.
     */
    private static JSONObject parseJsonObject(Application application, int pluginDescriptorFileResId) throws IOException, JSONException {
        Writer writer = new StringWriter();
        Reader reader = new BufferedReader(new InputStreamReader
                (application.getResources().openRawResource(pluginDescriptorFileResId), "UTF-8"));
        try {
            char[] buffer = new char[1024];
            // read returns the number of chars read, or -1 at the end; only that many are copied,
            // so a short last chunk is not padded with stale chars.
            for (int in = reader.read(buffer); in != -1; in = reader.read(buffer)) {
                writer.write(buffer, 0, in);
            }
        } finally {
            // Closing in finally releases the resource stream even when a read fails.
            reader.close();
        }
        return new JSONObject(writer.toString());
    }

    public static synchronized void initInstance(Application application, int pluginDescriptorFileResId) {
        // Zero is not a valid Android resource id, so it is rejected before any resource lookup.
        if (pluginDescriptorFileResId == 0) {
            throw new IllegalStateException("Plugin descriptor resource file missing");
        } else if (!mDescriptors.containsKey(pluginDescriptorFileResId)) {
            // The resource name is used only in log and error messages.
            String filename = application.getResources().getResourceName(pluginDescriptorFileResId);
            try {
                JSONObject jsonDoc = parseJsonObject(application, pluginDescriptorFileResId);
                PluginDescriptor plugin = new PluginDescriptor(pluginDescriptorFileResId, filename, jsonDoc.getJSONObject("Plugin"));
                // These unchecked casts hold because parseJsonIntentBlock creates only the
                // subclass matching the given ActionType.
                plugin.mExposedCommands = (Map<String, ExposedCommandName>) parseJsonIntentBlock(filename, jsonDoc, ActionType.EXPOSED_COMMAND);
                plugin.mExposedNavigations = (Map<String, ExposedNavigationName>) parseJsonIntentBlock(filename, jsonDoc, ActionType.EXPOSED_NAVIGATION);
                plugin.mConsumedCommands = (Map<String, ConsumedCommandName>) parseJsonIntentBlock(filename, jsonDoc, ActionType.CONSUMED_COMMAND);
                plugin.mConsumedNavigations = (Map<String, ConsumedNavigationName>) parseJsonIntentBlock(filename, jsonDoc, ActionType.CONSUMED_NAVIGATION);

                // The descriptor is cached only after every part parses, so a failure leaves the
                // id uncached and a later call tries again.
                mDescriptors.put(pluginDescriptorFileResId, Pair.create(jsonDoc, plugin));
            } catch (IOException | JSONException e) {
                // I/O and JSON errors become IllegalStateException naming the resource, with the
                // original exception kept as the cause.
                throw new IllegalStateException("Problem with " + filename +
                        " file while initializing PluginDescriptionHelper", e);
            }
        }
    }

    /**
     * Private constructor, since the class exposes only static members.
     */
    private PluginDescriptionHelper() {
    }
}
