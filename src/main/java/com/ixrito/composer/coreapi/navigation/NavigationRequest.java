/*
 * Navigation request built from a name or a URL-like string, together with a navigation type of
 * screen, level, root or inner page. getNavigationRequestFromUrl parses the string under the
 * navigation scheme, keeps host plus path as the name and reads the type from the query. The
 * static back requests are shared instances, and every as* method changes the request and returns
 * it.
 */
package com.ixrito.composer.coreapi.navigation;

import android.net.Uri;
import android.text.TextUtils;

import com.ixrito.composer.coreapi.ActionRequest;
import com.ixrito.composer.coreapi.plugin.NavigationName;

public class NavigationRequest extends ActionRequest {

    public enum NavigationType {
        SCREEN("screen"),
        LEVEL("level"),
        ROOT("root"),
        INNER_PAGE("innerPage");

        private String mValue;

        NavigationType(String value) {
            mValue = value;
        }

        /**
         * Exact, case-sensitive match on the declared value. A null or unknown value falls back to
         * SCREEN, so "level" gives LEVEL but "LEVEL" gives SCREEN.
         */
        public static NavigationType getNavigationType(String value) {
            NavigationType nt = SCREEN;
            for (NavigationType type : values()) {
                if (type.getValue().equals(value)) {
                    nt = type;
                    break;
                }
            }
            return nt;
        }

        public String getValue() {
            return mValue;
        }
    }

    public static final String NAVIGATION_BACK_URL = "back";

    public static final String NAVIGATION_BACK_AND_POP_URL = "back_and_pop";

    public static final String NAVIGATION_BACK_AND_POPONLY_URL = "back_and_poponly";

    /**
     * These are shared, changeable instances: calling an as* method or setNavigationType on one
     * changes it for every later user.
     */
    public static final NavigationRequest BACK_TO_ROOT = new NavigationRequest(NAVIGATION_BACK_URL).asRoot();
    public static final NavigationRequest BACK_TO_LEVEL = new NavigationRequest(NAVIGATION_BACK_URL).asLevel();
    public static final NavigationRequest BACK_TO_SCREEN = new NavigationRequest(NAVIGATION_BACK_URL);
    public static final NavigationRequest BACK_TO_SCREEN_AND_POP = new NavigationRequest(NAVIGATION_BACK_AND_POP_URL);
    public static final NavigationRequest BACK_TO_SCREEN_AND_POPONLY = new NavigationRequest(NAVIGATION_BACK_AND_POPONLY_URL);


    private NavigationType navigationType;


    /**
     * A new request always starts as SCREEN. Only the URL factory, the as* methods and
     * setNavigationType change that.
     */
    private NavigationRequest(String url) {
        super(url);
        navigationType = navigationType = NavigationType.SCREEN;
    }

    /**
     * The name is used as it is, with no query parsing.
     */
    public NavigationRequest(NavigationName navigationName) {
        this(navigationName.getName());
    }


    public static NavigationRequest getNavigationRequestFromUrl(String url) {
        // The scheme prefix lets Uri split the string. For example, "account/details?type=level"
        // gives host "account" and path "/details", so the name is "account/details" and the type
        // becomes LEVEL. The string "back" gives the name "back".
        Uri uri = Uri.parse(ActionRequestScheme.NAVIGATION_SCHEME + "://" + url);
        String uriString = uri.getHost() + uri.getPath();
        NavigationRequest destinationRequest = new NavigationRequest(uriString);
        return destinationRequest.buildBundleWithParameters(uri);
    }

    public NavigationRequest asInnerPage() {
        navigationType = NavigationType.INNER_PAGE;
        return this;
    }

    public NavigationRequest asLevel() {
        navigationType = NavigationType.LEVEL;
        return this;
    }

    public NavigationRequest asRoot() {
        navigationType = NavigationType.ROOT;
        return this;
    }

    public NavigationRequest asScreen() {
        navigationType = NavigationType.SCREEN;
        return this;
    }

    public NavigationType getNavigationType() {
        return navigationType;
    }

    /**
     * The URL is the request name: host plus path, without the query.
     */
    public String getUrl() {
        return getName();
    }

    public boolean isBackAndPopOnlyUrl() {
        return NAVIGATION_BACK_AND_POPONLY_URL.equals(getName());
    }

    public boolean isBackAndPopUrl() {
        return NAVIGATION_BACK_AND_POP_URL.equals(getName());
    }

    public boolean isBackUrl() {
        return NAVIGATION_BACK_URL.equals(getName());
    }


    public void setNavigationType(NavigationType navigationType) {
        this.navigationType = navigationType;
    }

    @Override
    protected NavigationRequest buildBundleWithParameters(Uri uri) {
        super.buildBundleWithParameters(uri);

        // We define the type of navigation related to the request
        String navigationTypeValue = uri.getQueryParameter("type");
        // An absent or empty type leaves the current type unchanged, which is SCREEN for a fresh
        // request.
        if (!TextUtils.isEmpty(navigationTypeValue)) {
            // For example, "rootlevel" first matches LEVEL and then ROOT, and ROOT is kept because
            // it comes later in the enum.
            for (NavigationType type : NavigationType.values()) {
                // Matches a substring of the enum name in upper or lower case, or of its declared
                // value, e.g. "ROOT", "root" or "innerPage" but not "Root"; the last match in enum
                // order wins.
                if (navigationTypeValue.contains(type.name().toUpperCase()) || navigationTypeValue.contains(type.name().toLowerCase())
                        || navigationTypeValue.contains(type.getValue())) {
                    navigationType = type;
                }
            }
        }
        return this;
    }
}
