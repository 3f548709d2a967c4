/*
 * Transforms one block held as two ints with a Feistel network. Each round keys one half, runs it
 * through four byte-indexed tables and mixes the result into the other half, and the last two keys
 * then whiten the output.
 */
package app.crypto;

public final class BlockCipher {
    /**
     * Needs keys.length of at least rounds and at least 2, four 256-entry tables, and room for two
     * ints in result. With keyAsc false, the keys array is reversed in place and restored before
     * return, so other readers of it see it reversed during the call.
     */
    public static void encryptBlock(int v0, int v1, boolean keyAsc, int rounds, int[] keys, int[][] tables, int[] result) {
        if (!keyAsc) {
            reverseKeys(keys);
        }
        int index = 0;
        while (index < rounds) {
            int key = keys[index];
            int words0 = v0 ^ key;
            // Plus binds tighter than ^, so this is ((T0 + T1) ^ T2) + T3 over the four bytes of
            // words0, high byte first.
            int value = (tables[0][words0 >>> 24] + tables[1][(words0 >>> 16) & 255] ^ tables[2][(words0 >>> 8) & 255]) + tables[3][words0 & 255];
            index++;
            // Halves swap each round: the keyed half becomes the new v1, and the old v1 mixed with
            // the table output becomes the new v0.
            v0 = v1 ^ value;
            v1 = words0;
        }
        int words1 = v0 ^ keys[keys.length - 2];
        int words2 = v1 ^ keys[keys.length - 1];
        if (!keyAsc) {
            reverseKeys(keys);
        }
        // The output halves are written in swapped order.
        result[0] = words2;
        result[1] = words1;
    }

    private static void reverseKeys(int[] keys) {
        for (int i = 0; i < keys.length / 2; i++) {
            int temp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = temp;
        }
    }
}
