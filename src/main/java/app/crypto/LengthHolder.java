/*
 * Holds one shared public static length beside a lock object.
 */
package app.crypto;

public final class LengthHolder {
    public static final Object lock =  new Object();
    public static int length;
}
