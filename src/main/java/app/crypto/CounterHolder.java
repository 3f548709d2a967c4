/*
 * Holds one shared public static count beside a lock object.
 */
package app.crypto;

public final class CounterHolder {
    public static final Object lock = new Object();
    public static int count;
}
