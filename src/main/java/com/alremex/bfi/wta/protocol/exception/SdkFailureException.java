/*
 * Declares a final checked exception with no fields and only the implicit no-arg constructor, so
 * it carries no message or cause.
 */
package com.alremex.bfi.wta.protocol.exception;

public final class SdkFailureException extends Exception {
}
