/*
 * Starts the loader work whenever a broadcast this receiver is registered for arrives. It picks
 * how to start it by platform version: either a JobScheduler job through BlackWhiteJobScheduler or
 * a direct start of BlackWhiteLoaderService.
 */
package com.talnora.fpl.ita.secu.bw.client.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;
import com.talnora.fpl.ita.secu.bw.client.services.BlackWhiteLoaderService;

public class BlackWhiteBroadcastReceiver extends BroadcastReceiver {
  private static final String LOG_TAG = "BW_API, BroadcastReceiver: ";
  private static final BWLogger log = BWLogger.getLogger(BlackWhiteLoaderService.class);

  @Override
  public void onReceive(Context context, Intent intent) {
    // From API 26, apps in the background may not start services freely, so this path goes through
    // a scheduled job instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      log.debug(LOG_TAG + "Use of BlackWhiteJobScheduler");
      BlackWhiteJobScheduler.scheduleJob(context);
    } else {
      log.debug(LOG_TAG + "Use of BlackWhiteLoaderService");
      context.startService(new Intent(context, BlackWhiteLoaderService.class));
    }
  }
}
