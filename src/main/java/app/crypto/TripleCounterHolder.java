/*
 * Holds three shared public static ints beside a lock object.
 */
package app.crypto;

public final class TripleCounterHolder {
    public static final Object lock =  new Object();
    public static int third, second, first;
}
