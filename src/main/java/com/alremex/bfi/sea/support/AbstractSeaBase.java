/*
 * Base class that gives each instance a Gson for subclasses to use. It also holds static state for
 * a private decoder that XORs each character with its position times a step and with a key set at
 * class load.
 */
package com.alremex.bfi.sea.support;

import android.text.TextUtils;

import com.google.gson.Gson;

import app.crypto.IndexHolder;

public abstract class AbstractSeaBase {

        private static long key;
        private static int counter = 1;
        private static int index;

        protected Gson gson = new Gson();

        static {
                // initKey runs first so that key is set before anything in the class can decode.
                initKey();
                TextUtils.getOffsetAfter("", 0);
                // counter is 1 here, so next is 42, index becomes 42, and the odd-only branch
                // below is skipped.
                int next = counter + 41;
                index = next % 128;
                if (next % 2 != 0) {
                        try {
                                ((AbstractSeaBase) null).superHashCode();
                        } catch (Throwable error) {
                                throw error;
                        }
                }
        }

        // XOR-decodes an obfuscated string with the given step and the static key
        private static String decode(String encoded, int step) {
                char[] encodedArray = encoded != null ? encoded.toCharArray() : null;
                String result;
                // The index and step are shared statics in IndexHolder; the lock keeps concurrent
                // calls from moving each other's index.
                synchronized (IndexHolder.lock) {
                        IndexHolder.high = step;
                        char[] exportCharArray = new char[encodedArray.length];
                        IndexHolder.low = 0;
                        while (IndexHolder.low < encodedArray.length) {
                                exportCharArray[IndexHolder.low] = (char) (encodedArray[IndexHolder.low] ^ IndexHolder.low * IndexHolder.high ^ key);
                                IndexHolder.low++;
                        }
                        result = new String(exportCharArray);
                }
                return result;
        }

        static void initKey() {
                AbstractSeaBase.key = 7218428266754582118L;
        }

        private int superHashCode() {
                return super.hashCode();
        }

}
