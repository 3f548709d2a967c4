package com.ixrito.plugindashboardcdn;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.BaseController;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.composer.coreapi.template.BaseTemplate;
import com.ixrito.plugindashboardcdn.navigation.DashboardCDNController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Exposes one navigation, the dashboard controller, and no commands or menu entries.
 */
public class DashboardCdnPlugin extends BasePlugin {

    private static final String TAG = "DashboardCdnPlugin";
    private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pdc_descriptor;

    public DashboardCdnPlugin(PluginContext context) {
        super(context);

        // The descriptor must be registered here before any static getter below runs, since they
        // all resolve through getPluginDescriptor with the same resource id.
        PluginDescriptionHelper.initInstance(sPluginContext, DESCRIPTOR_FILE_RES_ID);
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        return Collections.emptyList();
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        return Collections.emptyList();
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        final List<ActionIntent> controllers = new ArrayList<>();

        // The key "DashboardCDNController" must match an exposed navigation declared in the
        // descriptor file.
        controllers.add(new ActionIntent(getExposedNavigation("DashboardCDNController"), DashboardCDNController.class));

        return controllers;
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "DashboardCdnPlugin started");
                break;
            // Once user data migration finishes, the banner is refreshed only if the dashboard is
            // currently on top.
            case ON_MIGRATE_USER_DATA_DONE:
                onMigrationDone();
                break;
            default:
                // Nothing to do.
        }
    }

    /**
     * Retrieve a descriptor file String value
     *
     * @param key the key
     * @return the corresponding value
     */
    public static String getColor(String key) {
        // Values are looked up under this plugin's acronym, so keys only need to be unique within
        // this plugin's descriptor.
        return BasePlugin.getColor(getPluginDescriptor().getAcronym(), key);
    }

    /**
     * Retrieve a descriptor file String value
     *
     * @param key the key
     * @return the corresponding value
     */
    public static String getConfiguration(String key) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), key);
    }

    /**
     * Return the defined consumed command with param key
     *
     * @param key
     * @return the corresponding command.
     */
    public static ConsumedCommandName getConsumedCommand(String key) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), key);
    }

    /**
     * Return the defined consumed navigation with param key
     *
     * @param key
     * @return the corresponding navigation.
     */
    public static ConsumedNavigationName getConsumedNavigation(String key) {
        return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), key);
    }

    /**
     * Return the defined exposed command with param key
     *
     * @param key
     * @return The corresponding Exposed command
     */
    public static ExposedCommandName getExposedCommand(String key) {
        return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), key);
    }

    /**
     * Return the defined exposed navigation with param key
     *
     * @param key
     * @return The corresponding Exposed navigation
     */
    public static ExposedNavigationName getExposedNavigation(String key) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), key);
    }

    /**
     * Get the PluginDescriptor corresponding to this plugin.
     *
     * @return the PluginDescriptor
     */
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        // Looks the descriptor up by resource id, which relies on initInstance having been called
        // in the constructor.
        return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
    }

    /**
     * Retrieve a descriptor file String value
     *
     * @param key
     * @return the corresponding value
     */
    public static String getTranslation(String key) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), key);
    }


    private void onMigrationDone() {
        BaseController controller = BaseTemplate.getApplicationContext().getTopController();
        // The instanceof check already rejects null, so the banner is shown only when the top
        // controller is a DashboardCDNController.
        if (controller != null && controller instanceof DashboardCDNController) {
            ((DashboardCDNController) controller).displayBanner();
            CdnLog.d(TAG, "** onMigrationDone() - done");
        }
    }
}
