/*
 * JobService for the network job, id 0. onStartJob registers a JOB_FINISHED_IND receiver, starts
 * the controller's scheduled job and returns true so the job stays open. The receiver's finishJob
 * calls jobFinished and removes itself; onStopJob and onDestroy remove it and stop the
 * controller's job. It is scheduled to run when a network is available.
 */
package valnonix.apps.torrent.dm.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;

import app.job.JobReceiver;
import app.job.NetworkJobs;

import app.log.Logger;

import valnonix.apps.torrent.dm.DownloadActions;
import valnonix.apps.torrent.dm.DownloadController;

public class OnConnectionAvailableJob extends JobService {
    private final static String LOG_TAG = OnConnectionAvailableJob.class.getSimpleName() + "_DM";

    /**
     * Null whenever nothing is registered; a second start while one is registered only logs, and
     * unregistering clears the field so it runs once.
     */
    private ConnectionJobReceiver receiver;

    private void registerJobFinishedReceiver(JobParameters jobParam) {
        if (receiver == null){
            receiver = new ConnectionJobReceiver(jobParam);
            // Uses the same action that DownloadBroadcaster.sendJobFinishedBroadcast sends.
            registerReceiver(receiver, new IntentFilter(DownloadActions.JOB_FINISHED_IND));
        } else {
            Logger.debug(LOG_TAG, "registerJobFinishedResponseReceiver called while an receiver is already active, ignoring call");
        }
    }

    private void unregisterJobFinishedReceiver(){
        if (receiver != null){
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose(LOG_TAG, "OnConnectionAvailableJob.onDestroy");
        unregisterJobFinishedReceiver();
    }

    @Override
    public boolean onStartJob(JobParameters jobParam) {
        Logger.verbose(LOG_TAG, "OnConnectionAvailableJob.onStartJob");
        // Registered before startScheduledJob, so a finish indication sent during that call is not
        // lost.
        registerJobFinishedReceiver(jobParam);
        DownloadController downloadController = new DownloadController();
        downloadController.startScheduledJob(getJobId());
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters jobParam) {
        Logger.verbose(LOG_TAG, "OnConnectionAvailableJob.onStopJob");
        // Unregistered first, so an indication caused by stopScheduledJob does not reach this
        // service.
        unregisterJobFinishedReceiver();
        DownloadController downloadController = new DownloadController();
        downloadController.stopScheduledJob(getJobId());
        return false; // Answers the question: "Should this job be retried?"
    }


    private class ConnectionJobReceiver extends JobReceiver {

        public ConnectionJobReceiver(JobParameters parameters) {
            super(parameters);
        }

        @Override
        protected int getJobIdFromIntent(Intent intent) {
            // The default -1 is returned when the intent has no "SCHEDULED_JOB_ID_PARAM" extra.
            return intent.getExtras().getInt("SCHEDULED_JOB_ID_PARAM", -1);
        }

        @Override
        protected String getLogTag() {
            return LOG_TAG;
        }

        @Override
        protected void finishJob(JobParameters parameters) {
            // Reports completion without reschedule, then drops the receiver so later indications
            // are ignored.
            jobFinished(parameters, false);
            unregisterJobFinishedReceiver();
        }

        @Override
        protected String getIndicationName() {
            return "OnConnectionAvailableJob";
        }
    }


    /**
     * Id 0 separates this job from the charging job's id 1; schedule and both controller calls use
     * it.
     */
    public static int getJobId(){
        return 0;
    }

    public static void schedule() {
        Logger.verbose(LOG_TAG, "Scheduling OnConnectionAvailable job");
        NetworkJobs.scheduleOnNetwork(getJobId(), OnConnectionAvailableJob.class);
    }
}
