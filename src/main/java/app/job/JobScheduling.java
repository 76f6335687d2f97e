/*
 * Schedules a JobService class through the system JobScheduler, either to run within a short
 * deadline or only while the device charges. Both methods build the JobInfo against the
 * application context, so callers need no Context of their own.
 */
package app.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import valnonix.apps.torrent.application.MyApplication;

public class JobScheduling {

	private static Context getAppContext() {
		return MyApplication.getInstance();
	}

	public static void scheduleWithDeadline(int jobId, Class jobServiceClass) {
		JobInfo.Builder builder = new JobInfo.Builder(
				jobId,
				new ComponentName(getAppContext(), jobServiceClass));
		// The override deadline is in milliseconds, so the job runs at the latest about 500 ms
		// after scheduling.
		builder.setOverrideDeadline(500);
		JobScheduler jobScheduler = (JobScheduler) getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Scheduling again with the same jobId replaces any pending job with that id.
		jobScheduler.schedule(builder.build());
	}


	public static void scheduleWhenCharging(int jobId, Class jobServiceClass) {
		JobInfo.Builder builder = new JobInfo.Builder(
				jobId,
				new ComponentName(getAppContext(), jobServiceClass));
		builder.setRequiresCharging(true);
		JobScheduler jobScheduler = (JobScheduler) getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		jobScheduler.schedule(builder.build());
	}
}
