package com.ixrito.composer.coreapi.plugin;

/**
 * Java class for intent representation
 */
public abstract class CommandName extends ActionName {


    /**
     * INTERNAL Generic Constructor
     */
    CommandName(PluginDescriptionHelper.ActionType actionType, String key, String name) {
        // Package-private, so only descriptor parsing and the subclasses in this package can
        // create command names.
        super(actionType, key, name);
    }

    /**
     * INTERNAL Generic Constructor
     */
    CommandName(PluginDescriptionHelper.ActionType actionType, String key, String name, Boolean mandatory) {
        super(actionType, key, name, mandatory);
    }
}
