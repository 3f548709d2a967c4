/*
 * Keeps a per-install mobile id in a private file in the app's files directory and reads back only
 * that file's first line. getOrCreateId returns the stored id, or generates a random UUID with a
 * "G" suffix and persists it when nothing was read. setId overwrites the stored value with one the
 * caller supplies. Read and write errors are caught and printed, so a failed read leads to a fresh
 * id and a failed write leaves the returned id unsaved.
 */
package com.teldatec.pushnotifs;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * The mobile id is kept in the private file "teldatec_id" in filesDir and read back from its first
 * line only.
 */
class MobileIdHelper {

    /**
     * Récupère l'identifiant mobile stocké, ou en crée un nouveau s'il n'existe pas.
     */
    public static String getOrCreateId(Context context) {

        String id = readIdFile(context);

        if (id == null) {
            // A random UUID string has 36 characters (8-4-4-4-12 hex), so the generated id has 37,
            // ending in "G".
            id = UUID.randomUUID().toString() + "G";
            // No newline is written, so readIdFile's readLine later returns exactly this id.
            writeIdFile(id, context);
        }

        return id;

    }

    /**
     * A null id is rejected with a warning. Any other id is written even when it equals the stored
     * one.
     */
    static void setId(String id, Context context) {

        if (id == null) {
            PushLog.warn("you cannot set a null id");
            return;
        }

        String oldId = readIdFile(context);
        if (oldId != null && !oldId.equals(id)) {
            PushLog.warn("Replacing id : " + oldId + " with : " + id);
        }

        writeIdFile(id, context);
    }

    private static String readIdFile(Context context) {

        String id = null;
        InputStream byteInStrm = null;
        BufferedReader bufRead = null;
        try {

            String app_cache_path = context.getFilesDir().getAbsolutePath();

            File f = new File(app_cache_path, "teldatec_id");
            // A missing file leaves the stream null, so the method returns null.
            if (f.exists()) {
                byteInStrm = new FileInputStream(f);
            }

            if (byteInStrm != null) {

                bufRead = new BufferedReader(new InputStreamReader(byteInStrm));
                String line;
                // on ne lit que la première ligne
                line = bufRead.readLine();

                // readLine returns null for an empty file, so no id is found. A file starting with
                // a newline yields "", which is returned as the id.
                if (line != null) {
                    id = line;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteInStrm != null) byteInStrm.close();
                if (bufRead != null) bufRead.close();

            } catch (IOException e) {
            }
        }
        return id;
    }

    private static void writeIdFile(String id, Context context) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces earlier content, and openFileOutput writes into the same files
            // directory that readIdFile looks in.
            fos = context.openFileOutput("teldatec_id", Context.MODE_PRIVATE);
            fos.write(id.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }


}
