/*
 * Returns a fingerprint of the app's first signing certificate, read from PackageManager with
 * GET_SIGNATURES and passed as its char string to DigestBase.fingerprint. A null or empty
 * signature array, a null checked entry, an empty certificate string or any exception all yield a
 * string from encode instead. encode runs a 16-round Feistel transform over pairs of ints, using
 * keywords as subkeys and CipherTables' static fields as scratch space under CipherTables.lock.
 * seedA and seedB are static counters shared by all instances.
 */
package com.ta.android.business.trc.codec;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.text.TextUtils;

import app.crypto.CipherTables;

public final class SignatureHashProvider extends DigestBase {
    private final Context context;

    private static int seedA = 0;
    private static int seedB = 1;

    public SignatureHashProvider(final Context context) {
        this.context = context;
    }

    public final String getSignatureHash() {
        seedB = (seedA + 1) % 128;

        // Default result, returned whenever no usable signature is found.
        String value = encode(new int[]{}, TextUtils.getOffsetAfter("", 0) + 5).intern();

        try {
            PackageManager localPackageManager = context.getPackageManager();

            PackageInfo packageInfo =
                localPackageManager.getPackageInfo(context.getPackageName(),
                                                   PackageManager.GET_SIGNATURES);

            Signature[] signatureArray = packageInfo.signatures;

            // A null array and an empty array both fall back to the default.
            if (signatureArray == null) {

                return value;

            } else if (signatureArray.length <= 0) {

                return value;

            } else {
                int counter = seedB + 111;
                seedA = counter % 128;

                if (counter % 2 != 0 ? signatureArray[1] == null : signatureArray[0] == null) {

                    return value;

                } else {
                    // Only element 0 is hashed, whichever element the check above tested.
                    // toCharsString gives the certificate encoding as hex chars.
                    final String certString = signatureArray[0].toCharsString();

                    if (null == certString || certString.isEmpty()) {

                        return value;
                    }

                    value = DigestBase.fingerprint(certString.getBytes());
                }
            }
        } catch (Exception e) {
            // Any failure, including the checked NameNotFoundException from getPackageInfo,
            // returns a decoded fallback.
            value = encode(new int[]{}, 5 - Color.red(0)).intern();

            return value;
        }

        // seedA is advanced here only on the success path; every early return skips this step.
        seedA = (seedB + 109) % 128;

        return value;
    }

    /**
     * encode reads indexes 0 to 17: 16 round subkeys plus two final whitening keys.
     */
    private static int[] keywords = {};

    /**
     * Treats each pair of ints as one 64-bit block and writes four chars per block. arrOfInt must
     * therefore have even length, and size must not exceed twice that length.
     */
    private static String encode(int[] arrOfInt, int size) {
       synchronized(CipherTables.lock) {

           char[] arrayOfChar = new char[4];
           char[] arrayList = new char[arrOfInt.length << 1];
           int[] subKeys = (int[])keywords.clone();

           // round steps by two because each block uses two ints.
           for (CipherTables.round = 0; CipherTables.round < arrOfInt.length; CipherTables.round += 2) {

               // Map into char parts
               arrayOfChar[0] = (char) (arrOfInt[CipherTables.round] >> 16);
               arrayOfChar[1] = (char) arrOfInt[CipherTables.round];
               arrayOfChar[2] = (char) (arrOfInt[CipherTables.round + 1] >> 16);
               arrayOfChar[3] = (char) arrOfInt[CipherTables.round + 1];

               // Rejoining the 16-bit halves restores the original int; for example, 0x12345678
               // splits into 0x1234 and 0x5678 and recombines to the same value.
               CipherTables.second = ((arrayOfChar[0] << 16) + arrayOfChar[1]);
               CipherTables.third = ((arrayOfChar[2] << 16) + arrayOfChar[3]);

               // reverseArray acts on the cloned subkeys before and after each block's rounds, so
               // keywords itself is never changed.
               CipherTables.reverseArray(subKeys);

               for (int i = 0; i < 16; i++) {
                   CipherTables.second = CipherTables.second ^ subKeys[i];

                   // Each round XORs the left half with a subkey, mixes it through tableLookup
                   // into the right half, and swaps the halves.
                   CipherTables.third = CipherTables.tableLookup(CipherTables.second) ^ CipherTables.third;

                   int temp = CipherTables.second;

                   CipherTables.second = CipherTables.third;

                   CipherTables.third = temp;
               }

               // Undo the last swap
               int temp = CipherTables.second;

               CipherTables.second = CipherTables.third;

               CipherTables.third = temp;


               // After the final swap is undone, subkeys 16 and 17 whiten the two halves.
               CipherTables.third = (CipherTables.third ^ subKeys[0x10]);

               CipherTables.second = (CipherTables.second ^ subKeys[0x11]);

               // Split the result back into four 16-bit chars
               arrayOfChar[0] = (char) (CipherTables.second >>> 16);

               arrayOfChar[1] = (char) CipherTables.second;

               arrayOfChar[2] = (char) (CipherTables.third >>> 16);

               arrayOfChar[3] = (char) CipherTables.third;

               CipherTables.reverseArray(subKeys);

               arrayList[CipherTables.round << 1] = arrayOfChar[0];

               arrayList[(CipherTables.round << 1) + 1] = arrayOfChar[1];

               arrayList[(CipherTables.round << 1) + 2] = arrayOfChar[2];

               arrayList[(CipherTables.round << 1) + 3] = arrayOfChar[3];

           }

           // Only the first size chars are returned, so any later output chars are dropped.
           return new String(arrayList, 0, size);
       }
    }
}
