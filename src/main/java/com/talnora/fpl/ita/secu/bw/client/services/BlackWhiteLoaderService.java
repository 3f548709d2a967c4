package com.talnora.fpl.ita.secu.bw.client.services;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;
import com.talnora.fpl.ita.secu.bw.client.BlackWhiteAPI;
import com.talnora.fpl.ita.secu.bw.client.exceptions.AlreadyLoadedBlackWhiteAPIException;

/**
 * Service to load the Black&White API When rebooting the Android device
 */
public class BlackWhiteLoaderService extends Service {

    private final static String LOG_TAG = "BW_API, BlackWhiteLoaderService: ";
    private final static BWLogger log = BWLogger.getLogger(BlackWhiteLoaderService.class);

    /**
     * The service is starting, due to a call to startService()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug(LOG_TAG + "onStartCommand begins");

        if (permission_BOOT_COMPLETED_given() && !service_exported_attribute_value()) {      //Check if the app has the permission RECEIVE_BOOT_COMPLETED && service exported attribute value is not true.
            // START_STICKY makes the system recreate the service after it is killed, which runs
            // onCreate and the load again.
            return START_STICKY;
        } else {                                    //if the app is not allowed to run
            log.debug(LOG_TAG + "Black&White service not allowed to run");                           //Log message
            this.stopSelf();                                                                            //Call the method onDestroy
            return START_NOT_STICKY;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        log.debug(LOG_TAG + "onBind begins");
        // A null binder means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        log.debug(LOG_TAG + "onCreate begins");

        // onCreate runs before onStartCommand, so both checks are evaluated on each start.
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
                // A repeated load is expected after a sticky restart. It is logged and the service
                // keeps running.
                e.printStackTrace();
            }
        } else {                                    //if the app is not allowed to run
            log.debug(LOG_TAG + "Black&White service not allowed to run");                           //Log message
            this.stopSelf();                                                                            //Call the method onDestroy
        }
    }

    /**
     * The service is no longer used and is being destroyed
     */
    @Override
    public void onDestroy() {
        log.debug(LOG_TAG + "onDestroy begins");
        super.onDestroy();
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
            // The component is this service itself, so the check reads its own manifest export
            // flag.
            ComponentName componentName = new ComponentName(getApplicationContext(), BlackWhiteLoaderService.class);                                 //We create a new ComponentName to be able to check our service's exported attribute
            ServiceInfo serviceInfo = this.getPackageManager().getServiceInfo(componentName, 0);                                            //We check our service's attributes
            if (serviceInfo.exported) {
                log.debug(LOG_TAG + "The exported attribute value of BlackWhiteLoaderService is true, making the service accessible to other apps, which is not wanted");    //log message
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            log.debug(LOG_TAG + "service attribute error " + e);                                       //log message
        }
        // If the lookup fails, the result is "not exported", so the service still runs.
        return false;
    }
}
