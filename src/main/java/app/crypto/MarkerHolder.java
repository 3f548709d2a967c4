/*
 * Holds two shared chars and two ints as public static fields, with a lock.
 */
package app.crypto;

public final class MarkerHolder {
    public static final Object lock =  new Object();
    public static char firstChar, secondChar;
    public static int first, second;
}
