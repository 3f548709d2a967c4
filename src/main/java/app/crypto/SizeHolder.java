/*
 * Holds one shared public static size beside a lock object.
 */
package app.crypto;

public final class SizeHolder {
    public static final Object lock =  new Object();
    public static int size;
}
