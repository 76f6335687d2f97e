/*
 * Base broadcast receiver that completes one scheduled job when a matching finished indication
 * arrives. Broadcasts carrying a different job id are ignored. Subclasses supply the id
 * extraction, the log wording and the finish action.
 */
package app.job;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

public abstract class JobReceiver extends BroadcastReceiver {

    private JobParameters jobParameters;

    public JobReceiver(JobParameters jobParams)
    {
        jobParameters = jobParams;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int jobId = getJobIdFromIntent(intent);

        if (jobId != jobParameters.getJobId())
        {
            return;
        }

        Logger.verbose(getLogTag(), "Received " + getIndicationName() + " finished indication");

        // finishJob receives the parameters stored at construction, not anything taken from the
        // intent.
        finishJob(jobParameters);
    }

    protected abstract String getLogTag();

    protected abstract String getIndicationName();

    protected abstract int getJobIdFromIntent(Intent intent);

    protected abstract void finishJob(JobParameters jobParams);
}
