package com.ixrito.composer.coreapi.plugin;

/**
 * Java class for intent representation
 */
public final class ConsumedCommandName extends CommandName {
    /**
     * For internal use only!
     *
     * @param commandKey   CommandId
     * @param commandName  Short commandKey name
     */
    ConsumedCommandName(String commandKey, String commandName) {
        // Fixes the action type, so the cast in getConsumedCommand always matches what is stored
        // in this map.
        this(PluginDescriptionHelper.ActionType.CONSUMED_COMMAND, commandKey, commandName);
    }

    private ConsumedCommandName(PluginDescriptionHelper.ActionType actionType, String commandKey, String commandName) {
        super(actionType, commandKey, commandName);
    }

    /**
     * For internal use only!
     *
     * @param commandKey   CommandId
     * @param commandName  Short commandKey name
     */
    ConsumedCommandName(String commandKey, String commandName, Boolean mandatory) {
        // mandatory comes from optBoolean during parsing, so a missing "mandatory" entry arrives
        // as false, not null.
        this(PluginDescriptionHelper.ActionType.CONSUMED_COMMAND, commandKey, commandName, mandatory);
    }

    private ConsumedCommandName(PluginDescriptionHelper.ActionType actionType, String commandKey, String commandName, Boolean mandatory) {
        super(actionType, commandKey, commandName, mandatory);
    }

    /**
     * Builds a name that is not in any descriptor. For example, key "pay" gives key "unsafe_pay"
     * with name "pay". mMandatory stays null.
     */
    public static ConsumedCommandName getUnsafeConsumedCommandName(String commandKey){
        return new ConsumedCommandName(CommandName.UNSAFE_TAG + commandKey,commandKey);
    }
}
