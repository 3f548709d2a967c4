/*
 * Checked exception for navigation request parameters that are invalid. Its constructors pass an
 * optional message and cause to Exception.
 */
package com.ixrito.composer.coreapi.navigation;

public class InvalidNavigationRequestParametersException extends Exception {
    public InvalidNavigationRequestParametersException() {
        super();
    }

    public InvalidNavigationRequestParametersException(String message) {
        super(message);
    }

    public InvalidNavigationRequestParametersException(String message, Throwable cause) {
        super(message, cause);
    }
}
