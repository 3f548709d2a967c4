/*
 * Holds two shared chars and five ints as public static fields, with a lock.
 */
package app.crypto;

public final class FlagHolder {
    public static final Object lock =  new Object();
    public static char firstChar, secondChar;
    public static int first, second, third, fourth, fifth;
}
