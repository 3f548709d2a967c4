/*
 * An empty public class with no members of its own.
 */
package com.ixrito.composer;

public class DataBindingInfo {
}
