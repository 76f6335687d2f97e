/*
 * JobService for the charging job, id 1. When the system runs it, it registers a receiver for
 * JOB_FINISHED_IND, asks a new DownloadController to start the scheduled job and keeps the job
 * open. The receiver's finishJob reports the job done and unregisters. onStopJob and onDestroy
 * also unregister and stop the controller's job. It can be scheduled to run on charging or be
 * forced with a deadline.
 */
package valnonix.apps.torrent.dm.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;

import app.job.JobReceiver;
import app.job.JobScheduling;

import app.log.Logger;

import valnonix.apps.torrent.dm.DownloadActions;
import valnonix.apps.torrent.dm.DownloadController;

public class OnBatteryChargedJob extends JobService {
    private final static String LOG_TAG = OnBatteryChargedJob.class.getSimpleName() + "_DM";

    /**
     * Null whenever no receiver is registered; the unregister path relies on this so it never
     * unregisters the same receiver twice.
     */
    private BatteryJobReceiver receiver;

    private void registerJobFinishedReceiver(JobParameters job) {
        if (receiver == null){
            receiver = new BatteryJobReceiver(job);
            // Listens for the action that DownloadBroadcaster.sendJobFinishedBroadcast uses.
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
        Logger.verbose(LOG_TAG, "OnBatteryChargedJobService.onDestroy");
        unregisterJobFinishedReceiver();
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        Logger.verbose(LOG_TAG, "OnBatteryChargedJobService.onStartJob");
        // Registered before the controller starts, so a finish indication sent during
        // startScheduledJob is still received.
        registerJobFinishedReceiver(job);
        DownloadController downloadController = new DownloadController();
        downloadController.startScheduledJob(getJobId());
        // Returning true keeps the job alive until jobFinished is called in finishJob.
        return true; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        Logger.verbose(LOG_TAG, "OnBatteryChargedJobService.onStopJob");
        // Unregistered before the controller is told to stop, so a finish indication caused by the
        // stop is no longer received by this service.
        unregisterJobFinishedReceiver();
        DownloadController downloadController = new DownloadController();
        downloadController.stopScheduledJob(getJobId());
        return false; // Answers the question: "Should this job be retried?"
    }


    private class BatteryJobReceiver extends JobReceiver {
        public BatteryJobReceiver(JobParameters parameters) {
            super(parameters);
        }

        @Override
        protected int getJobIdFromIntent(Intent intent) {
            // Reads the int that DownloadBroadcaster puts under "SCHEDULED_JOB_ID_PARAM"; -1 when
            // the extra is missing.
            return intent.getExtras().getInt("SCHEDULED_JOB_ID_PARAM", -1);
        }

        @Override
        protected String getLogTag() {
            return LOG_TAG;
        }

        @Override
        protected void finishJob(JobParameters parameters) {
            // false asks for no reschedule. Unregistering afterwards stops this receiver from
            // seeing further indications once the job is done.
            jobFinished(parameters, false);
            unregisterJobFinishedReceiver();
        }

        @Override
        protected String getIndicationName() {
            return "OnBatteryCharged";
        }
    }


    /**
     * Id 1 keeps this job apart from OnConnectionAvailableJob's 0. Both schedule methods and both
     * controller calls use it.
     */
    public static int getJobId(){
        return 1;
    }

    /**
     * Same job id as schedule, but scheduled with a deadline instead of a charging condition.
     */
    public static void forceSchedule(){
        Logger.verbose(LOG_TAG, "Force scheduling new battery job");
        JobScheduling.scheduleWithDeadline(getJobId(), OnBatteryChargedJob.class);
    }

    public static void schedule() {
        Logger.verbose(LOG_TAG, "Scheduling OnBatteryCharging job");
        JobScheduling.scheduleWhenCharging(getJobId(), OnBatteryChargedJob.class);
    }
}
