package com.ixrito.composer.coreapi.plugin;

/**
 * Java class for intent representation
 */
public final class ExposedNavigationName extends NavigationName {
    /**
     * For internal use only!
     *
     * @param navigationKey   CommandId
     * @param navigationName  Short navigationKey name
     */
    ExposedNavigationName(String navigationKey, String navigationName) {
        // Exposed navigations are parsed without a mandatory flag, so mMandatory stays null.
        this(PluginDescriptionHelper.ActionType.EXPOSED_NAVIGATION, navigationKey, navigationName);
    }

    private ExposedNavigationName(PluginDescriptionHelper.ActionType actionType, String navigationKey, String navigationName) {
        super(actionType, navigationKey, navigationName);
    }

    /**
     * For internal use only!
     *
     * @param navigationKey   CommandId
     * @param navigationName  Short navigationKey name
     */
    ExposedNavigationName(String navigationKey, String navigationName, Boolean mandatory) {
        this(PluginDescriptionHelper.ActionType.EXPOSED_NAVIGATION, navigationKey, navigationName, mandatory);
    }

    private ExposedNavigationName(PluginDescriptionHelper.ActionType actionType, String navigationKey, String navigationName, Boolean mandatory) {
        super(actionType, navigationKey, navigationName, mandatory);
    }

    /**
     * For example, key "home" gives key "unsafe_home" with name "home". The result bypasses the
     * descriptor lookup.
     */
    public static ExposedNavigationName getUnsafeExposedNavigationName(String navigationKey){
        return new ExposedNavigationName(ActionName.UNSAFE_TAG + navigationKey,navigationKey);
    }
}
