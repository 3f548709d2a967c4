/*
 * Holds a shared char and index as public static fields beside a lock.
 */
package app.crypto;

public final class CharHolder {
    public static final Object lock =  new Object();
    public static char symbol;
    public static int index;
}
