package com.ixrito.plugincache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String cache on disk, one per store folder, over {@link DiskLruCache}.
 * Keys are hashed, since DiskLruCache only takes short lower-case keys.
 */
public final class SimpleDiskCache {

    /**
     * One value per entry, at index 0 in get and put.
     */
    private static final int VALUE_COUNT = 1;
    /**
     * Kept so that clear reopens with the same version. DiskLruCache drops its entries when opened
     * with a different one.
     */
    private final int mAppVersion;
    private DiskLruCache mDiskLruCache;

    private SimpleDiskCache(File dir, int appVersion, long maxSize) throws IOException {
        mAppVersion = appVersion;
        mDiskLruCache = DiskLruCache.open(dir, appVersion, VALUE_COUNT, maxSize);
    }

    public static SimpleDiskCache open(File dir, int appVersion, long maxSize) throws IOException {
        return new SimpleDiskCache(dir, appVersion, maxSize);
    }

    /**
     * @return the value stored under the key, or null if there is none
     */
    public synchronized String getString(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = mDiskLruCache.get(toDiskKey(key));
        if (snapshot == null) {
            return null;
        }
        try {
            return snapshot.getString(0);
        } finally {
            // Closed even if the read fails, releasing the snapshot's streams.
            snapshot.close();
        }
    }

    public synchronized void put(String key, String value) throws IOException {
        DiskLruCache.Editor editor = mDiskLruCache.edit(toDiskKey(key));
        // DiskLruCache gives null while another edit of the same entry is open.
        if (editor == null) {
            throw new IOException("Cache entry is being edited: " + key);
        }
        try {
            editor.set(0, value);
            editor.commit();
        } finally {
            // Does nothing after a commit. If set or commit throws, it aborts the edit so the
            // entry is not left locked.
            editor.abortUnlessCommitted();
        }
    }

    /**
     * @return true if an entry was removed
     */
    public synchronized boolean remove(String key) throws IOException {
        return mDiskLruCache.remove(toDiskKey(key));
    }

    /**
     * Deletes every entry of the store, then opens it again empty.
     */
    public synchronized void clear() throws IOException {
        File dir = mDiskLruCache.getDirectory();
        long maxSize = mDiskLruCache.getMaxSize();
        mDiskLruCache.delete();
        mDiskLruCache = DiskLruCache.open(dir, mAppVersion, VALUE_COUNT, maxSize);
    }

    private static String toDiskKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // 128 bits as 32 lower-case hex digits. The zero padding keeps leading zero bytes,
            // e.g. a digest starting 0x0f gives a key starting "0f".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform.
            throw new IllegalStateException(e);
        }
    }
}
