package com.alremex.bfi.sea.b.a.storage.file;

import android.view.KeyEvent;
import android.view.View;

import com.alremex.bfi.sea.error.DataException;
import com.alremex.bfi.sea.support.SeaRuntimeException;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class IndexReader {
    private static int branchState;
    private static int branchSeed = 1;
    private int index;

    private static long key = 700805012771827342L;

    public IndexReader(int index) {
        this.index = index;
    }

    public final byte[] readIndex(RandomAccessFile storage, byte value)
            throws DataException {
        // integrity counter; the branch below is never taken
        int seed = branchSeed + 67;
        branchState = seed % 128;
        int seedParity = seed % 2;
        if (storage == null)
            throw new DataException(decode("",
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 8429).intern());

        byte[] myIdx = new byte[4];

        try {
            storage.seek(FileLayout.baseOffset
                    + FileLayout.headerSize
                    + index
                    * 1024);

            storage.skipBytes((value & 0xff) << 2);
            storage.read(myIdx, 0, 4);
        } catch (IOException e) {
            throw new SeaRuntimeException(decode("",
                    22229 - KeyEvent.keyCodeFromString("")).intern() + index);
        }

        int next = branchSeed + 19;
        branchState = next % 128;
        if ((next % 2 != 0 ? 12 : 15) != 15) {
            try {
                ((IndexReader) null).superHashCode();
                return myIdx;
            } catch (Throwable e) {
                throw e;
            }
        }
        return myIdx;
    }

    private static java.lang.String decode(java.lang.String arg0, int arg1) {
        char[] arg0Chars = (char[]) (arg0 != null ? arg0.toCharArray() : arg0);
        char[] myIntArray = null;


        synchronized (app.crypto.strings.
                IndexHolder.lock) {
            myIntArray = new char[arg0Chars.length];
            app.crypto.IndexHolder.high = arg1;
            app.crypto.IndexHolder.low = 0;
            while (app.crypto.IndexHolder.low < arg0Chars.length) {
                myIntArray[app.crypto.IndexHolder.low] =
                        (char)(arg0Chars[app.crypto.IndexHolder.low] ^ app.crypto.IndexHolder.low *
                                app.crypto.IndexHolder.high ^ key);
                ++app.crypto.IndexHolder.low;
            }
            return new java.lang.String(myIntArray);
        }

    }

    private int superHashCode() {
        return super.hashCode();
    }
}
