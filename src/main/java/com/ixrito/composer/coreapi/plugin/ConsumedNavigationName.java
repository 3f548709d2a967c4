package com.ixrito.composer.coreapi.plugin;

/**
 * Java class for intent representation
 */
public final class ConsumedNavigationName extends NavigationName {
    /**
     * For internal use only!
     *
     * @param navigationKey   CommandId
     * @param navigationName  Short navigationKey name
     */
    ConsumedNavigationName(String navigationKey, String navigationName) {
        // Fixes the action type to CONSUMED_NAVIGATION, which matches the map this object is
        // parsed into.
        this(PluginDescriptionHelper.ActionType.CONSUMED_NAVIGATION, navigationKey, navigationName);
    }

    private ConsumedNavigationName(PluginDescriptionHelper.ActionType actionType, String navigationKey, String navigationName) {
        super(actionType, navigationKey, navigationName);
    }

    /**
     * For internal use only!
     *
     * @param navigationKey   CommandId
     * @param navigationName  Short navigationKey name
     */
    ConsumedNavigationName(String navigationKey, String navigationName, Boolean mandatory) {
        // A missing "mandatory" entry in the descriptor becomes false here, not null.
        this(PluginDescriptionHelper.ActionType.CONSUMED_NAVIGATION, navigationKey, navigationName, mandatory);
    }

    private ConsumedNavigationName(PluginDescriptionHelper.ActionType actionType, String navigationKey, String navigationName, Boolean mandatory) {
        super(actionType, navigationKey, navigationName, mandatory);
    }

    /**
     * Builds a name without a descriptor lookup. For example, key "home" gives key "unsafe_home"
     * with name "home". mMandatory stays null.
     */
    public static ConsumedNavigationName getUnsafeConsumedNavigationName(String navigationKey){
        return new ConsumedNavigationName(ActionName.UNSAFE_TAG + navigationKey,navigationKey);
    }
}
