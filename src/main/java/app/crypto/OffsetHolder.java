/*
 * Holds shared start and end ints as public static fields, with a lock.
 */
package app.crypto;

public final class OffsetHolder {
    public static final Object lock =  new Object();
    public static int start, end;
}
