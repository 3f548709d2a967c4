package com.talnora.fpl.ita.secu.bw.client.services;

import android.Manifest;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;
import com.talnora.fpl.ita.secu.bw.client.BlackWhiteAPI;
import com.talnora.fpl.ita.secu.bw.client.exceptions.AlreadyLoadedBlackWhiteAPIException;

/**
 * Job-scheduler counterpart of BlackWhiteLoaderService, with the same permission and export checks
 * before loading the API.
 */
public class BlackWhiteLoaderJobService extends JobService {

    private final static String LOG_TAG = "BW_API, BlackWhiteLoaderJobService: ";
    private final static BWLogger log = BWLogger.getLogger(BlackWhiteLoaderJobService.class);

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        log.debug(LOG_TAG + "BlackWhiteLoaderJobService: onStartJob begins");

        // Both checks must pass. Otherwise the API is not loaded.
        if (permission_BOOT_COMPLETED_given() && !service_exported_attribute_value()) {      //Check if the app has the permission RECEIVE_BOOT_COMPLETED && service exported attribute value is not true.
            try {
                Context context = this;
                boolean blackWhitAPILoadResult = BlackWhiteAPI.load(context);       //We load BW API
                log.debug(LOG_TAG + "blackwhiteAPI loaded ? " + blackWhitAPILoadResult);
                if (blackWhitAPILoadResult) {                                      //if API loaded properly
                    log.debug(LOG_TAG + "blackwhiteAPI has loaded");
                } else {
                    log.debug(LOG_TAG + "blackwhiteAPI did not load properly");
                    this.stopSelf();
                }
            } catch (AlreadyLoadedBlackWhiteAPIException e) {
                log.debug(LOG_TAG + "The blackwhiteAPI is already loaded");
            }
        } else {                                    //if the app is not allowed to run
            log.debug(LOG_TAG + "BlackWhiteLoaderJobService: not allowed to run");                           //Log message
            this.stopSelf();                                                                            //Call the method onDestroy
        }
        // Returning false tells the scheduler the job's work is already finished, on every path
        // including refusal.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        // True asks the scheduler to reschedule the job when it is stopped early.
        return true;                            //Reschedule the job
    }

    /**
     * Checks if the permission RECEIVE_BOOT_COMPLETED has been granted.
     *
     * @return boolean to know if we have the permission.
     */
    public boolean permission_BOOT_COMPLETED_given() {
        // Below API 23 permissions are granted at install time, so the permission is treated as
        // given.
        if (Build.VERSION.SDK_INT >= 23) {                                                               //Check if the device runs API level 23 or higher
            if (this.getApplicationContext().checkSelfPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_DENIED) {     //Check if the permission has been granted or not
                log.debug(LOG_TAG + "permission RECEIVE_BOOT_COMPLETED is not granted, the service will be unable to start at boot");
                return false;
            } else {
                return true;
            }
        } else {                                                                                        //If the device runs API level 22 or lower
            return true;
        }
    }

    /**
     * Checks the service's exported attribute value. If the value is true the service will be accessible from other apps and it's not what we want.
     * @return boolean, true if the service can be accessible by other apps, false otherwise.
     */
    public boolean service_exported_attribute_value() {
        try {
            // This inspects BlackWhiteLoaderService's manifest entry, not this job service's own.
            ComponentName componentName = new ComponentName(getApplicationContext(), BlackWhiteLoaderService.class);                                 //We create a new ComponentName to be able to check BlackWhiteLoaderService's exported attribute
            ServiceInfo serviceInfo = this.getPackageManager().getServiceInfo(componentName, 0);                                            //We check our service's attributes
            if (serviceInfo.exported) {
                log.debug(LOG_TAG + "The exported attribute value of BlackWhiteLoaderService is true, making the service accessible to other apps, which is not wanted");    //log message
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            log.debug(LOG_TAG + "service attribute error " + e);                                       //log message
        }
        // If the component cannot be found, the result is "not exported", which lets the job
        // proceed.
        return false;
    }
}
