package com.ixrito.composer.coreapi;

import android.net.Uri;
import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.ixrito.composer.coreapi.command.CommandRequest;
import com.ixrito.composer.coreapi.models.MenuEntry;
import com.ixrito.composer.coreapi.navigation.NavigationRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is the base class for all action request, navigation request and command request are extended from this class
 * The action request is composed of :
 *      - a name
 *      - a bundle with a list of parameters (for example: nav://menu,simulateClick?itemname=itemone, bundle={"itemname", "itemone"}
 */
public abstract class ActionRequest {
    /**
     * Gson reads and writes this field under the key "name"; the next field uses "params".
     */
    @SerializedName("name")
    private String mName;

    @SerializedName("params")
    private Bundle mParameters;
    private MenuEntry mMainMenuEntry;
    private boolean mHasTab;

    /**
     * Parameters start as an empty Bundle, so query values can be added at once.
     */
    protected ActionRequest(String name) {
        mName = name;
        mParameters = new Bundle();
    }

    public MenuEntry getMainMenuEntry() {
        return mMainMenuEntry;
    }

    public void setMainMenuEntry(MenuEntry menu) {
        mMainMenuEntry = menu;
    }

    public boolean isHasTab() {
        return mHasTab;
    }

    public void setHasTab(boolean hasTab) {
        mHasTab = hasTab;
    }

    /**
     * Copies each query parameter as a string, overwriting a key already present; for a repeated
     * key such as a=1&a=2 only the first value, 1, is stored. Returns this for chaining.
     */
    protected ActionRequest buildBundleWithParameters(Uri uri) {
        for(String key : uri.getQueryParameterNames()) {
            mParameters.putString(key, uri.getQueryParameter(key));
        }
        return this;
    }

    ///////////////////////////////////////////////////
    //    Private method
    ///////////////////////////////////////////////////

    private boolean equalParameters(Bundle bundle1, Bundle bundle2) {
        // Two null bundles count as equal.
        if(bundle1 == null && bundle2 == null) {
            return true;
        }

        // One null bundle, or differing sizes, means not equal.
        if(bundle1 == null || bundle2 == null || (bundle1.size() != bundle2.size())) {
            return false;
        }

        // With equal sizes, every key of the first bundle must also be in the second.
        for(String key : bundle1.keySet()) {
            if(!bundle2.containsKey(key)) {
                return false;
            }
        }

        // Values are then compared only through the two Bundle.toString() strings, not by calling
        // equals on each value.
        return bundle1.toString().equals(bundle2.toString());
    }

    ///////////////////////////////////////////////////
    //    Static method
    ///////////////////////////////////////////////////
    public static ActionRequest getActionRequestFromUrl(String url) {
        Uri uri = Uri.parse(url);

        // valueOfScheme returns null for an unknown scheme, so only nav and cmd URLs give a
        // request and any other URL gives null.
        ActionRequestScheme requestScheme = ActionRequestScheme.valueOfScheme(uri.getScheme());
        if (requestScheme == null) {
            return null;
        }
        switch (requestScheme) {
            case NAVIGATION_SCHEME:
                return NavigationRequest.getNavigationRequestFromUrl(url.replace(ActionRequestScheme.NAVIGATION_SCHEME.scheme + "://", ""));

            case COMMAND_SCHEME:
                return CommandRequest.getCommandRequestFromUrl(url.replace(ActionRequestScheme.COMMAND_SCHEME.scheme + "://", ""));
        }
        // Not reached for the two current schemes, but needed because the switch has no default.
        return null;
    }

    ///////////////////////////////////////////////////
    //    Override inherited method
    ///////////////////////////////////////////////////

    @Override
    public boolean equals(Object obj) {
        if(this == obj)  {
            return true;
        }

        if(!(obj instanceof ActionRequest)) {
            return false;
        }

        ActionRequest action = (ActionRequest) obj;
        if(!mName.equals(action.mName)) {
            return false;
        }

        return equalParameters(mParameters, action.mParameters);
    }

    @Override
    public int hashCode() {
        // Hashing the name alone stays consistent with equals, because equal requests always share
        // a name.
        return mName.hashCode();
    }

    ///////////////////////////////////////////////////
    //    Getters and setters
    ///////////////////////////////////////////////////
    public String getName() {
        return mName;
    }

    public Bundle getParameters() {
        // Returns the stored bundle itself, so changes made through it affect later equals
        // results.
        return mParameters;
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

	///////////////////////////////////////////////////
    //    Inner class and enum
    ///////////////////////////////////////////////////
    public enum ActionRequestScheme {
        NAVIGATION_SCHEME("nav"),
        COMMAND_SCHEME("cmd");

        private static final Map<String, ActionRequestScheme> SCHEME_MAP;
        private String scheme;

        static {
            SCHEME_MAP = new HashMap<>();
            for (ActionRequestScheme v : ActionRequestScheme.values()) {
                SCHEME_MAP.put(v.scheme, v);
            }
        }

        /**
         * A URL without a scheme passes null, and HashMap.get(null) returns null here because no
         * null key is stored.
         */
        private static ActionRequestScheme valueOfScheme(String scheme) {
            return SCHEME_MAP.get(scheme);
        }

        ActionRequestScheme(String s) {
            scheme = s;
        }
    }
}
