package com.ixrito.composer.coreapi.plugin;

/**
 * Java class for intent representation
 */
public abstract class NavigationName extends ActionName {


    /**
     * INTERNAL Generic Constructor
     */
    NavigationName(PluginDescriptionHelper.ActionType actionType, String key, String name) {
        // Package-private constructors keep navigation names tied to descriptor parsing and the
        // subclasses.
        super(actionType, key, name);
    }

    /**
     * INTERNAL Generic Constructor
     */
    NavigationName(PluginDescriptionHelper.ActionType actionType, String key, String name, Boolean mandatory) {
        super(actionType, key, name, mandatory);
    }

}
