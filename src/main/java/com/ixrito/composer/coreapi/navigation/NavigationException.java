/*
 * Checked exception for a failed navigation, carrying a message and optionally a cause.
 */
package com.ixrito.composer.coreapi.navigation;

public class NavigationException extends Exception {
    public NavigationException(String message) {
        super(message);
    }

    public NavigationException(String message, Throwable cause) {
        super(message, cause);
    }
}
