/*
 * Holds one plugin action's type, key, display name and optional mandatory flag; its
 * package-private constructors limit creation to classes in this package.
 */
package com.ixrito.composer.coreapi.plugin;

/**
 * Java class for intent representation
 */
public abstract class ActionName {
    /**
     * Prefix the getUnsafe factory methods put before a key, to build action names directly rather
     * than looking them up in a descriptor.
     */
    protected final static String UNSAFE_TAG = "unsafe_";


    /**
     * INTERNAL Generic Constructor
     */
    ActionName(PluginDescriptionHelper.ActionType actionType, String key, String name) {
        mActionType = actionType;
        mKey = key;
        mName = name;
        // Null, not false, marks an action built without a mandatory flag, such as an exposed
        // action parsed from a descriptor.
        mMandatory = null;
    }

    /**
     * INTERNAL Generic Constructor
     */
    ActionName(PluginDescriptionHelper.ActionType actionType, String key, String name, Boolean mandatory) {
        this(actionType, key, name);
        mMandatory = mandatory;
    }

    private Boolean mMandatory;
    private String mName;
    private String mKey;
    private PluginDescriptionHelper.ActionType mActionType;

    public PluginDescriptionHelper.ActionType getActionType() {
        return mActionType;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    /**
     * May return null, so callers that unbox it directly can get a NullPointerException.
     */
    public Boolean isMandatory() {
        return mMandatory;
    }
}
