/*
 * Contract for the component that performs fragment navigation. It reports whether it can handle a
 * controller, shows a fragment with an animation and back-stack flags, and performs a back
 * navigation.
 */
package com.ixrito.composer.coreapi.navigation;

public interface NavigationDelegate {

    enum Animation {
        NONE,
        LEVEL_ENTER,
        LEVEL_EXIT,
        ENTER,
        EXIT
    }

    boolean canProcessNavigation(BaseController controller);

    void processFragmentNavigation(BaseController controller,
                                   BaseController fragment,
                                   Animation animation,
                                   boolean hideFragment,
                                   boolean clearBackStack,
                                   boolean isRoot, boolean isLevel, boolean isInnerPage, boolean addToBackStack);


    void processFragmentNavigationBack();
}
