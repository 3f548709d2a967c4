package com.ixrito.composer.coreapi.plugin;

/**
 * Java class for intent representation
 */
public final class ExposedCommandName extends CommandName {
    /**
     * For internal use only!
     *
     * @param commandKey   CommandId
     * @param commandName  Short commandKey name
     */
    ExposedCommandName(String commandKey, String commandName) {
        // Exposed commands never carry a mandatory flag when parsed, so mMandatory stays null.
        this(PluginDescriptionHelper.ActionType.EXPOSED_COMMAND, commandKey, commandName);
    }

    private ExposedCommandName(PluginDescriptionHelper.ActionType actionType, String commandKey, String commandName) {
        super(actionType, commandKey, commandName);
    }

    /**
     * For internal use only!
     *
     * @param commandKey   CommandId
     * @param commandName  Short commandKey name
     */
    ExposedCommandName(String commandKey, String commandName, Boolean mandatory) {
        this(PluginDescriptionHelper.ActionType.EXPOSED_COMMAND, commandKey, commandName, mandatory);
    }

    private ExposedCommandName(PluginDescriptionHelper.ActionType actionType, String commandKey, String commandName, Boolean mandatory) {
        super(actionType, commandKey, commandName, mandatory);
    }

    /**
     * For example, key "pay" gives key "unsafe_pay" with name "pay". The result is never stored in
     * a descriptor map.
     */
    public static ExposedCommandName getUnsafeExposedCommandName(String commandKey){
        return new ExposedCommandName(CommandName.UNSAFE_TAG + commandKey,commandKey);
    }


}
