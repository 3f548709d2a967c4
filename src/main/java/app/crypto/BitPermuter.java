/*
 * Reorders a char array by the bits of a seed, packing up to four matching characters at the front
 * and placing the rest from index 4 on.
 */
package app.crypto;

public final class BitPermuter {
    public static final Object lock = new Object();
    public static int mask, offset;

    public static char[] permuteChars(long seed, char[] input, int selector) {
        char[] output = new char[input.length];
        int front = 0;
        int back = 4;
        for (int idx = 0; idx < input.length; idx++) {
            // Precedence reads this as (bit matches selector and front < 4) || back past the end.
            // For example, seed 0b0101, selector 1 and "abcdef" give "acefbd", and input of four
            // chars or fewer comes back unchanged. A long shift uses only the low six bits of idx,
            // so idx 64 reads bit 0 again.
            if (((seed >>> idx) & 1) == selector && front < 4 || back >= output.length) {
                output[front++] = input[idx];
            } else {
                output[back++] = input[idx];
            }
        }
        return output;
    }
}
