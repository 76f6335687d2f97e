/*
 * Schedules a JobService class to run once a network that the app's connection setting permits is
 * available.
 */
package app.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import app.torrent.status.ConnectionChecker;

import valnonix.apps.torrent.application.MyApplication;

public class NetworkJobs {

    private static Context getAppContext()
    {
        return MyApplication.getInstance();
    }

    public static void scheduleOnNetwork(int jobId, Class jobServiceClass)
    {
        JobInfo.Builder builder;
        builder = new JobInfo.Builder(
                jobId,
                new ComponentName(getAppContext(), jobServiceClass));

        // If ConnectionChecker allows any network, the job may run on mobile data; otherwise it
        // waits for an unmetered connection. The choice is fixed when the job is scheduled.
        builder.setRequiredNetworkType(ConnectionChecker.isAnyNetworkAllowed() ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_UNMETERED);

        JobScheduler jobScheduler = (JobScheduler) getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }
}
