/*
 * Runs legacy data migration work on a bounded thread pool. createThreadPoolExecutor builds the
 * pool with the thread factory and rejection handler defined here. Callers submit
 * MoveDataFileRunnable tasks, and each task forwards to one ImportExportData routine chosen by its
 * MIGRATION_MODE.
 */
package com.ixrito.pluginocitofeatures.helpers;

import com.teldatec.cdn.activity.frais.ImportExportData;
import com.ixrito.composer.coreapi.logger.CdnLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DatasMigrationHelper {

    public static final int BLOCKING_QUEUE_CAPACITY = 20;
    public static final int CORE_POOL_SIZE = 1;
    public static final int MAXIMUM_POOL_SIZE = 30;
    public static final int KEEP_ALIVE_TIME = 10; //10 sec
    private DatasMigrationHelper() {

    }

    /**
     * A rejected task is dropped, not retried and not run on the caller. Only a
     * MoveDataFileRunnable rejection is logged, with its file name; any other Runnable is
     * discarded silently.
     */
    private static RejectedExecutionHandler createRejectedExecutionHandler() {
        return new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                if (r instanceof MoveDataFileRunnable) {
                    MoveDataFileRunnable myRunnable = (MoveDataFileRunnable) r;
                    CdnLog.e("", "---> Runnable " + myRunnable.getFileName() + " rejected." );
                }
            }
        };
    }

    /**
     * Returns a new Thread for the given Runnable with no name or priority set here. The log line
     * is written only when that Runnable is a MoveDataFileRunnable.
     */
    private static ThreadFactory createThreadFactory() {
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                if (r instanceof MoveDataFileRunnable) {
                    MoveDataFileRunnable myRunnable = (MoveDataFileRunnable) r;
                    CdnLog.e("","---> Executing "+ myRunnable.getFileName() +" task.");
                }
                return new Thread(r);
            }
        };
    }

    public static ThreadPoolExecutor createThreadPoolExecutor() {
        // With one core thread and a queue of 20, a second task waits in the queue instead of
        // starting a thread. Extra threads, up to 30 in all, start only once the queue is full, so
        // 50 tasks can be held before the handler sees a rejection. Threads above the core one end
        // after 10 idle seconds.
        final BlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(BLOCKING_QUEUE_CAPACITY);
        return new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS, queue, createThreadFactory(), createRejectedExecutionHandler());
    }

    public static class MoveDataFileRunnable implements Runnable {
        String fileName;

        MIGRATION_MODE migrationMode;

        public MoveDataFileRunnable(String pFileName, MIGRATION_MODE mode) {
            fileName = pFileName;
            migrationMode = mode;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * fileName is read only in DATAS_FILES mode; the other modes ignore it. A null
         * migrationMode makes the switch throw NullPointerException.
         */
        public void run() {
            switch (migrationMode) {
                case SIMULATOR_FILES: {
                    ImportExportData.moveOldTeldatecSimulatorFiles();
                    return;
                } case DATAS_FILES: {
                    ImportExportData.moveOldTeldatecFile(fileName);
                    return;
                } case USER_SETTINGS: {
                    ImportExportData.loadUserSettings();
                    return;
                }
                case COOKIES: {
                    ImportExportData.loadTeldatecCookies();
                    return;
                }
            }
        }
    }

    public enum MIGRATION_MODE {
        SIMULATOR_FILES, DATAS_FILES, USER_SETTINGS, COOKIES
    }
}
