/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message or
 * cause.
 */
package com.alremex.bfi.sea.support;

public final class SeaCheckedException extends Exception {
}
