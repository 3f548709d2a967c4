package com.alremex.bfi.sea.b.a.storage.file;

import android.view.Gravity;
import android.view.ViewConfiguration;

import com.alremex.bfi.sea.error.DataException;
import com.alremex.bfi.sea.support.SeaRuntimeException;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class BlockReader {
    private static int branchSeed = 1;
    private static int branchState;
    private int index;

    private static long key = 6609001259040082031L;

    public BlockReader(int index) {
        this.index = index;
    }

    public final byte[] readBlock(RandomAccessFile storage, byte bid)
            throws DataException {
        if (storage == null)
            throw new DataException(decode("",
                    (ViewConfiguration.getDoubleTapTimeout() >> 16) + 1).intern());

        byte[] block = new byte[16];
        int fallback = 0;

        try {
            storage.seek(FileLayout.baseOffset
                    + FileLayout.headerSize
                    + 147456
                    + FileLayout.extraAreaSize
                    + index
                    * 4096);

            storage.skipBytes((bid & 0xff) << 4);
            storage.read(block, 0, 16);
        } catch (IOException e) {
            throw new SeaRuntimeException(decode("",
                    1 - Gravity.getAbsoluteGravity(0, 0)).intern() + index);
        }

        // integrity counter; the branch below is never taken
        int seed = branchSeed + 65;
        branchState = seed % 128;
        if ((seed % 2 == 0 ? 1 : fallback) != 1) {
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = branchSeed + 21;
        branchState = next % 128;
        int nextParity = next % 2;

        return block;
    }

    private static java.lang.String decode(java.lang.String arg1, int arg2) {
        char[] leftChars = (char[]) (arg1 != null ? arg1.toCharArray() : arg1);
        char[] myIntArray = null;


        synchronized (app.crypto.strings.
                BitPermuter.lock) {
            myIntArray =
                    app.crypto.BitPermuter.permuteChars(key, leftChars, arg2);
            for (app.crypto.BitPermuter.mask = 0x4; app.crypto.BitPermuter.mask <
                    myIntArray.length; ++app.crypto.BitPermuter.mask) {
                app.crypto.BitPermuter.offset =
                        app.crypto.BitPermuter.mask - 0x4;
                myIntArray[app.crypto.BitPermuter.mask] =
                        (char)(myIntArray[app.crypto.BitPermuter.mask] ^
                                myIntArray[app.crypto.BitPermuter.mask %
                                        0x4] ^
                                app.crypto.BitPermuter.offset * key);
            }
            return new java.lang.String(myIntArray, 0x4,
                    myIntArray.length - 0x4);
        }

    }
}
