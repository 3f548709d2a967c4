/*
 * Schedules BlackWhiteLoaderJobService as a single JobScheduler job that runs between one and
 * three seconds after the call.
 */
package com.talnora.fpl.ita.secu.bw.client.receivers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.talnora.fpl.ita.secu.bw.client.BWLogger;
import com.talnora.fpl.ita.secu.bw.client.services.BlackWhiteLoaderJobService;

public class BlackWhiteJobScheduler {
  private static final String LOG_TAG = "BW_API, BlackWhiteJobScheduler: ";
  private static final BWLogger log = BWLogger.getLogger(BlackWhiteJobScheduler.class);

  public static void scheduleJob(Context context) {
    log.debug(LOG_TAG + "scheduleJob begins");
    ComponentName componentName = new ComponentName(context, BlackWhiteLoaderJobService.class);
    // The job id is fixed at 0, so scheduling again replaces any pending job with that id rather
    // than adding a second one.
    JobInfo.Builder builder = new JobInfo.Builder(0, componentName);
    // specify when job should run
    builder.setMinimumLatency(1000);
    // With a latency of 1000 ms and a deadline of 3000 ms, the job starts no sooner than 1 s after
    // scheduling and no later than 3 s after it, whatever other conditions apply.
    builder.setOverrideDeadline(3000);
    JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
    // Schedule the job with the scheduler
    jobScheduler.schedule(builder.build());
  }
}
