/*
 * Bound service whose binder call reads a per-process mount listing and reports whether configured
 * strings occur there more than once in total. onBind takes a string-array extra: the first entry
 * is a path format filled with the process id, and the rest are the strings to search for. These
 * are kept in fields that the binder call reads later, and without them the call returns the error
 * status.
 */
package com.talnora.fpl.ita.secu.bw.client.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.talnora.fpl.ita.secu.bw.client.IIsolatedService;
import com.talnora.fpl.ita.secu.bw.client.trc.TRCUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class IsolatedService extends Service {

    private String procMountsPath = null;
    private String[] blackListedMountPaths = null;

    private final IIsolatedService.Stub mBinder = new IIsolatedService.Stub() {

        @Override
        public int isMagiskPresent() {
            if (procMountsPath == null || blackListedMountPaths == null) {
                Log.e("IsolatedService", "Strings are not defined");
                return TRCUtils.BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__ERROR;
            }

            int isMagiskHidePresent = TRCUtils.BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__NOT_DETECTED;

            int nb = 0;
            int pid = android.os.Process.myPid();
            // The path is a format string given the pid: a format like "dir/%d/file" with pid 1234
            // gives "dir/1234/file".
            String mountFilePath = String.format(procMountsPath, pid);
            File mountFile = new File(mountFilePath);

            // Read the mount file built from the given path and this process id
            try (FileInputStream inputStream = new FileInputStream(mountFile); BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    for (String blackListedMountPath : blackListedMountPaths) {

                        // Counts every line-and-string match, so a single line containing two
                        // listed strings adds 2 and alone yields the detected status.
                        if (line.contains(blackListedMountPath)) {
                            nb++;
                        }
                    }

                }
                // more than one match is needed to report Magisk Hide
                if (nb > 1) {
                    isMagiskHidePresent = TRCUtils.BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__DETECTED;
                }

            } catch (Exception e) {
                // A missing or unreadable file yields the error status instead of the not-detected
                // default.
                Log.e("IsolatedService", "Error : ", e);
                isMagiskHidePresent = TRCUtils.BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__ERROR;
            }

            return isMagiskHidePresent;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        String[] isolatedServiceStrings = intent.getStringArrayExtra("isolatedServiceStrings");

        // At least two entries are needed, a path and one search string. Otherwise the fields keep
        // their earlier values, which are null if never set.
        if (isolatedServiceStrings != null && isolatedServiceStrings.length > 1) {
            procMountsPath = isolatedServiceStrings[0];
            blackListedMountPaths = Arrays.copyOfRange(isolatedServiceStrings, 1, isolatedServiceStrings.length);
        }

        return mBinder;
    }
}
