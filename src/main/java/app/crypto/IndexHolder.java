/*
 * Holds shared low and high ints as public static fields, with a lock.
 */
package app.crypto;

public final class IndexHolder {
    public static final Object lock = new Object();
    public static int low, high;
}
