package com.ixrito.pluginflurrytagging;

import android.annotation.SuppressLint;

import com.ixrito.composer.coreapi.ActionIntent;
import com.ixrito.composer.coreapi.DefaultObserver;
import com.ixrito.composer.coreapi.PluginContext;
import com.ixrito.composer.coreapi.command.ActionResult;
import com.ixrito.composer.coreapi.event.Event;
import com.ixrito.composer.coreapi.logger.CdnLog;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;
import com.ixrito.composer.coreapi.plugin.BasePlugin;
import com.ixrito.composer.coreapi.plugin.ConsumedCommandName;
import com.ixrito.composer.coreapi.plugin.ConsumedNavigationName;
import com.ixrito.composer.coreapi.plugin.ExposedCommandName;
import com.ixrito.composer.coreapi.plugin.ExposedNavigationName;
import com.ixrito.composer.coreapi.plugin.PluginDescriptionHelper;
import com.ixrito.pluginflurrytagging.command.TagLogEventCommand;
import com.ixrito.pluginflurrytagging.helper.FlurryHelper;
import com.ixrito.pluginflurrytagging.navigation.TagTestNavigation;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * PFTPlugin is a plugin used to log event concerning data.
 */
public class PFTPlugin extends BasePlugin {

  //region Attributes

  private static final String TAG = "PFTPlugin";
  /**
   * Single descriptor resource shared by the constructor and every static lookup below.
   */
  private static final int DESCRIPTOR_FILE_RES_ID = R.raw.pft_descriptor;

  //endregion

  //----------------------------------------------------------------------------------------------

  //region Plugin description

  /**
   * Get a plugin descriptor.
   *
   * @return The plugin descriptor.
   */
  private static PluginDescriptionHelper.PluginDescriptor getPluginDescriptor() {
    // Needs initInstance from the constructor to have run before any static accessor is used.
    return PluginDescriptionHelper.getDescriptor(DESCRIPTOR_FILE_RES_ID);
  }

  /**
   * Get the color function with a desired tag.
   *
   * @param key The tag color.
   * @return The value of color.
   */
  public static String getColor(String key) {
    // Colors, configurations and translations are all keyed by the descriptor's acronym.
    return BasePlugin.getColor(getPluginDescriptor().getAcronym(), key);
  }

  /**
   * Get the plugin configuration with a desired tag.
   *
   * @param key The tag plugin configuration.
   * @return The value of plugin configuration.
   */
  public static String getConfiguration(String key) {
    return BasePlugin.getConfiguration(getPluginDescriptor().getAcronym(), key);
  }

  /**
   * Get the consumed commands of the plugin. Only the consumed commands described in the
   * descriptor are accessible.
   *
   * @param name Command name.
   * @return The consumed command.
   */
  public static ConsumedCommandName getConsumedCommand(String name) {
    return PluginDescriptionHelper.getConsumedCommand(getPluginDescriptor(), name);
  }

  /**
   * Get the consumed navigation of the plugin. Only the consumed navigations described in the
   * descriptor are accessible.
   *
   * @param name Command name.
   * @return The consumed navigation.
   */
  public static ConsumedNavigationName getConsumedNavigation(String name) {
    return PluginDescriptionHelper.getConsumedNavigation(getPluginDescriptor(), name);
  }

  /**
   * Get the exposed commands of the plugin. Only the exposed commands described in the descriptor
   * are accessible.
   *
   * @param name Exposed command name.
   * @return ExposedCommand - Command.
   */
  public static ExposedCommandName getExposedCommand(String name) {
    return PluginDescriptionHelper.getExposedCommand(getPluginDescriptor(), name);
  }

  /**
   * Get the exposed navigations of the plugin. Only the exposed navigations described in the
   * descriptor are accessible.
   *
   * @param name Exposed navigation name.
   * @return The exposed navigation.
   */
  public static ExposedNavigationName getExposedNavigation(String name) {
    return PluginDescriptionHelper.getExposedNavigation(getPluginDescriptor(), name);
  }

  /**
   * Get the plugin translation with a desired tag.
   *
   * @param key The tag translation.
   * @return The value of translation.
   */
  public static String getTranslation(String key) {
    return BasePlugin.getTranslation(getPluginDescriptor().getAcronym(), key);
  }

  //endregion

  //----------------------------------------------------------------------------------------------

  //region Constructor

  /**
   * Creates the plugin and initializes its descriptor.
   *
   * @param pluginContext Plugin context.
   */
  public PFTPlugin(PluginContext pluginContext) {
    super(pluginContext);
    // Uses the static sPluginContext that super() has just set, so this must come after the super
    // call.
    PluginDescriptionHelper.initInstance(BasePlugin.sPluginContext, DESCRIPTOR_FILE_RES_ID);
  }

  //endregion

  //----------------------------------------------------------------------------------------------

  //region CoreLifeCycle methods

  /**
   * Expose the commands
   *
   * @return List of ActionIntent.
   */
  @Override
  public List<ActionIntent> getCommandIntents() {
    final List<ActionIntent> commands = new ArrayList<>();
    // The exposed name is the command's simple class name, so renaming the class changes the name
    // looked up in the descriptor.
    commands.add(new ActionIntent(getExposedCommand(TagLogEventCommand.class.getSimpleName()),
                                  TagLogEventCommand.class));
    return commands;
  }

  /**
   * Expose the menuEntries.
   *
   * @return List of MenuEntry.
   */
  @Override
  public List<MenuEntry> getMainMenuEntries() {
    final List<MenuEntry> menuEntries = new ArrayList<>();
    // The menu entry navigates to "debug/testTagging", which must match the navigation registered
    // in getNavigationIntents.
    menuEntries.add(new MenuEntry("tagging_menu_entry_label", BasePlugin.sPluginContext
        .getApplication()
        .getString(R.string.tagging_menu_entry_label), new
                                      NavigationRequest(ExposedNavigationName.getUnsafeExposedNavigationName(
                                          "debug/testTagging"))));
    return menuEntries;
  }

  /**
   * Expose the navigations.
   *
   * @return List of ActionIntent.
   */
  @Override
  public List<ActionIntent> getNavigationIntents() {

    final List<ActionIntent> navigation = new ArrayList<>();
    // Registered through the unsafe lookup, so the route does not have to be declared in the
    // descriptor.
    navigation.add(new ActionIntent(ExposedNavigationName.getUnsafeExposedNavigationName(
        "debug/testTagging"), TagTestNavigation.class));
    return navigation;

  }

  /**
   * Process the Cdn events. We override this method to initialize the plugin.
   *
   * @param event an Event object that will be received.
   */
  @SuppressLint("LongLogTag")
  @Override
  public void onEvent(Event event) {
    // Event types not listed here are ignored.
    switch (event.getType()) {
      case ON_START: {
        CdnLog.i(TAG, "PFTPlugin started");
        break;
      }
      case ON_REGISTER: {
        CdnLog.i(TAG, "Started flurry...");
        // Flurry starts at registration; without consent, initFlurry emits FAILED and no session
        // starts.
        FlurryHelper.initFlurry()
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new DefaultObserver<ActionResult>());
        break;
      }
      case ON_APP_BECOME_ACTIVE: {
        // Restarts a session only once a first session has marked Flurry as initialized.
        FlurryHelper.startSession();
        break;
      }
      case ON_APP_RESIGN_ACTIVE: {
        CdnLog.i(TAG, "End flurry session");
        // Ends the session when the app leaves the foreground; it is resumed on the next
        // activation.
        FlurryHelper.finishFlurry();
        break;
      }
    }
  }

  //endregion
}
