/*
 * Offers the byte-table mixing function over CipherKeyTables.tables and an in-place array
 * reversal, matching the steps BlockCipher applies to arrays it is given.
 */
package app.crypto;

public final class CipherTables {
    public static final Object lock = new Object();
    public static int first, second, third;

    public static int tableLookup(int value) {
        return (CipherKeyTables.tables.values[0][value >>> 24] + CipherKeyTables.tables.values[1][(value >>> 16) & 255] ^ CipherKeyTables.tables.values[2][(value >>> 8) & 255]) + CipherKeyTables.tables.values[3][value & 255];
    }

    public static void reverseArray(int[] values) {
        // Swaps mirrored pairs up to the midpoint, so an odd middle element stays put and an empty
        // array is untouched.
        for (int i = 0; i < values.length / 2; i++) {
            int tmp = values[i];
            values[i] = values[values.length - i - 1];
            values[values.length - i - 1] = tmp;
        }
    }
}
