/*
 * Registers this plugin with the host. It supplies two main-menu entries, maps two navigation
 * names to their screen controllers, declares no command handlers and logs when the start event
 * arrives. Static helpers read configuration, translations and declared command or navigation
 * names through the plugin descriptor found by its resource id. They therefore depend on the
 * constructor having called initInstance first.
 */
package app.alrolix;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.alrolix.screens.CookiesController;
import app.alrolix.screens.MainController;

public class AlroLixPlugin extends BasePlugin {
    private static final String TAG = "TestAlroLixPlugin";
    private static final int descriptorResId = PluginDescriptorIds.pluginDescriptorId;

    /**
     * Configuration values are looked up under the descriptor's acronym together with the given
     * name; getTranslation below does the same for its key.
     */
    public static String getConfiguration(String name) {
        return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), name);
    }

    public static String getTranslation(String key) {
        return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), key);
    }

    public static ConsumedCommandName getConsumedCommand(String name) {
        return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), name);
    }

    public static ExposedNavigationName getExposedNavigation(String name) {
        return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), name);
    }

    /**
     * The descriptor is fetched again by resource id on every call rather than cached in this
     * class.
     */
    private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
        return PluginDescriptionHelper.getDescriptor(descriptorResId);
    }

    protected AlroLixPlugin(PluginContext pluginContext) {
        // The descriptor is registered before any static getter reads it.
        super(pluginContext);
        PluginDescriptionHelper.initInstance(BasePlugin.sPluginContext, descriptorResId);
    }

    @Override
    public List<MenuEntry> getMainMenuEntries() {
        List<MenuEntry> menuEntries = new ArrayList<MenuEntry>();
        // The home entry carries a null navigation request, unlike the second entry, which opens
        // the screen exposed as AlroLixController.
        menuEntries.add(new MenuEntry(
                "alrolix_home_menu_entry_label",
                sPluginContext.getApplication().getString(StringIds.homeMenuLabel),
                null));
        menuEntries.add(new MenuEntry(
                "alrolix_menu_entry_label",
                sPluginContext.getApplication().getString(StringIds.menuLabel),
                new NavigationRequest(getExposedNavigation("AlroLixController"))));
        return menuEntries;
    }

    @Override
    public List<ActionIntent> getNavigationIntents() {
        List<ActionIntent> navigationIntents = new ArrayList<ActionIntent>();
        navigationIntents.add(new ActionIntent(getExposedNavigation("AlroLixController"), MainController.class));
        // The cookies route is built from a raw name through getUnsafeExposedNavigationName
        // instead of being looked up in the descriptor like the first route.
        navigationIntents.add(new ActionIntent(ExposedNavigationName.getUnsafeExposedNavigationName("cookies/list"), CookiesController.class));
        return navigationIntents;
    }

    @Override
    public List<ActionIntent> getCommandIntents() {
        // Returning an empty list means this plugin registers no command handlers.
        return Collections.<ActionIntent>emptyList();
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getType()) {
            case ON_START:
                CdnLog.i(TAG, "TestAlroLixPlugin started");
                break;
            default:
                break;
        }
    }
}
