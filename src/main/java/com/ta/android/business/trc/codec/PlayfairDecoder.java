/*
 * Decodes a string from table using a digraph substitution over a square grid of side dimension,
 * then XORs every char with a fixed mask. decode is the public entry and asks playfair for block
 * chars. playfair walks the input two chars at a time and maps each pair to table entries by the
 * row and column of their char values. Working values live in FlagHolder's static fields under
 * FlagHolder.lock, so calls from any thread run one at a time.
 */
package com.ta.android.business.trc.codec;

import android.view.View;
import android.view.ViewConfiguration;

import app.crypto.FlagHolder;

public final class PlayfairDecoder extends DigestBase {
    private static int state = 1;
    private static int seed = 0;

    public static String decode() {
        state = (seed + 77) % 128;

        // View.MeasureSpec.getSize(0) is 0, so block is 2 and the result has two chars.
        String value = playfair((byte)(9 - (ViewConfiguration.getLongPressTimeout() >> 16)), "", 2 - (View.MeasureSpec.getSize(0))).intern();

        state = (73 + seed) % 128;

        return value;
    }

    /**
     * decoding table
     */
    private static char dimension = 2;

    /**
     * playfair indexes table as row * dimension + column, so with dimension 2 it needs at least
     * four entries.
     */
    private static char[] table = {};

    /**
     * A char's row is its value divided by dimension and its column is the remainder. Pairs are
     * replaced by table entries, an odd last char is shifted down by initialize, and every output
     * char is finally XORed with 0x359a.
     */
    private static String playfair(byte initialize, String data, int block) {
        char[] chars = (data != null) ? data.toCharArray() : null;

        synchronized (FlagHolder.lock) {
        	char[] tb = table;
        	char po = PlayfairDecoder.dimension;
            char[] charsList = new char[block];

            // An odd trailing char is only shifted, the rest is decoded in pairs
            int pairLength;
            // For example, block 5 decodes chars 0 to 3 as two pairs and shifts char 4 alone.
            if (block % 2 != 0) {
                pairLength = block - 1;
                charsList[pairLength] = (char) (chars[pairLength] - initialize);
            } else {
                pairLength = block;
            }

            if (pairLength > 1) {
                for (FlagHolder.first = 0; FlagHolder.first < pairLength; FlagHolder.first += 2) {

                    FlagHolder.firstChar = chars[(FlagHolder.first)];
                    FlagHolder.secondChar = chars[FlagHolder.first+1];

                    // Two equal chars cannot form a rectangle, so each is only shifted down by
                    // initialize.
                    if (FlagHolder.firstChar == FlagHolder.secondChar) {
                        charsList[FlagHolder.first] = (char)(FlagHolder.firstChar - initialize);
                        charsList[FlagHolder.first + 1] = (char) (FlagHolder.secondChar - initialize);
                    } else {
                        // With dimension 2, a char of value 3 lies in row 1, column 1.
                        FlagHolder.second = (char) (FlagHolder.firstChar / po);
                        FlagHolder.fourth = (char) (FlagHolder.firstChar % po);
                        FlagHolder.third = (char) (FlagHolder.secondChar / po);
                        FlagHolder.fifth = (char) (FlagHolder.secondChar % po);

                        if (FlagHolder.fourth != FlagHolder.fifth)
                            if (FlagHolder.second != FlagHolder.third) {
                                // Rectangle rule: each char takes the entry in its own row and the
                                // other char's column. For example, chars at (0,1) and (1,0) give
                                // indexes 0*2+0 = 0 and 1*2+1 = 3.
                                int indexOfThird = FlagHolder.second * po + FlagHolder.fifth;

                                int addIndexOfSecond = FlagHolder.third * po + FlagHolder.fourth;

                                charsList[FlagHolder.first] = tb[indexOfThird];

                                charsList[FlagHolder.first + 1] = tb[addIndexOfSecond];
                            } else {
                                // Same row, so both columns step back one with wrap-around. Adding
                                // po - 1 before the modulo keeps the result non-negative, so
                                // column 0 becomes 1 when dimension is 2.
                                FlagHolder.fourth = (char) ((FlagHolder.fourth + po - 1) % po);
                                FlagHolder.fifth = (char) ((FlagHolder.fifth + po - 1) % po);

                                int indexOfThird = FlagHolder.second * po + FlagHolder.fourth;
                                int addIndexOfSecond = FlagHolder.third * po + FlagHolder.fifth;

                                charsList[FlagHolder.first] = tb[indexOfThird];
                                charsList[FlagHolder.first + 1] = tb[addIndexOfSecond];
                            }
                        else {
                            // Same column, so both rows step back one with the same wrap-around.
                            FlagHolder.second = (char) ((FlagHolder.second + po - 1) % po);
                            FlagHolder.third = (char) ((FlagHolder.third + po - 1) % po);

                            int indexOfThird = FlagHolder.second * po + FlagHolder.fourth;
                            int addIndexOfSecond = FlagHolder.third * po + FlagHolder.fifth;

                            charsList[FlagHolder.first] = tb[indexOfThird];
                            charsList[FlagHolder.first + 1] = tb[addIndexOfSecond];
                        }
                    }
                }
            }

            for (int i = 0; i < block; i++) {
                // The mask is applied only after all pair and odd-char steps, so those rules act
                // on the unmasked table values.
                charsList[i] = (char) (0x359a ^ charsList[i]);
            }

            return (new String(charsList));
        }
    }
}
