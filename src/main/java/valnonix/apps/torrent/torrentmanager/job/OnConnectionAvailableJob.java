/*
 * Runs a torrent manager job once a network is available, with the same lifecycle as the battery
 * job but under job id 10. onStartJob registers the job-finished receiver before asking
 * TorrentCommander to start the job, so an indication sent right away still finds a listener. It
 * returns true to keep the job running until finishJob calls jobFinished. onStopJob and onDestroy
 * unregister the receiver, and onStopJob also stops the job through TorrentCommander.
 */
package valnonix.apps.torrent.torrentmanager.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;

import app.log.Logger;
import app.job.JobReceiver;
import app.job.NetworkJobs;

import valnonix.apps.torrent.torrentmanager.TorrentActions;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;

/**
 * Job service of the torrent manager that runs when a network connection is available
 * and stays active until the job-finished indication arrives.
 */
public class OnConnectionAvailableJob extends JobService{
    private static final String LOG_TAG = OnConnectionAvailableJob.class.getSimpleName() + "_Torrent";

    private class ConnectionJobReceiver extends JobReceiver{

        public ConnectionJobReceiver(JobParameters jobParameters) {
            super(jobParameters);
        }

        @Override
        protected int getJobIdFromIntent(Intent intent) {
            // Reads SCHEDULED_JOB_ID_PARAM, which TorrentBroadcaster.sendScheduledJob sets,
            // defaulting to -1 when the key is absent.
            return intent.getExtras().getInt("SCHEDULED_JOB_ID_PARAM", -1);
        }

        @Override
        protected String getLogTag() {
            return LOG_TAG;
        }

        @Override
        protected void finishJob(JobParameters jobParameters) {
            // Reports completion without a reschedule, then unregisters so the field is null again
            // for the next start.
            jobFinished(jobParameters, false);
            unregisterJobFinishedReceiver();
        }

        @Override
        protected String getIndicationName() {
            return "OnConnectionAvailableJob";
        }
    }

    /**
     * Non-null only between registration in onStartJob and unregistration. The null check keeps
     * unregisterReceiver from running twice, for example from both finishJob and onDestroy.
     */
    private ConnectionJobReceiver connectionReceiver;

    private void registerJobFinishedReceiver(JobParameters jobParameters) {
        // A second start while a receiver is registered keeps the first receiver and its
        // JobParameters and only logs.
        if(connectionReceiver == null) {
            connectionReceiver = new ConnectionJobReceiver(jobParameters);
            registerReceiver(connectionReceiver, new IntentFilter(TorrentActions.ACTION_TORRENT_JOB_FINISHED_IND));
        } else{
            Logger.debug(LOG_TAG, "registerJobFinishedResponseReceiver called while an receiver is already active, ignoring call");
        }
    }

    public static void schedule(){
        Logger.verbose(LOG_TAG, "Scheduling OnConnectionAvailable job");
        NetworkJobs.scheduleOnNetwork(getJobId(), OnConnectionAvailableJob.class);
    }

    public static int getJobId(){
        // The battery job uses 11. Both services filter on the same action, so this value in
        // SCHEDULED_JOB_ID_PARAM is what distinguishes this job's indication.
        return 10;
    }

    private void unregisterJobFinishedReceiver() {
        if(connectionReceiver!=null){
            unregisterReceiver(connectionReceiver);
            connectionReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose(LOG_TAG, "OnConnectionAvailableJob.onDestroy");
        unregisterJobFinishedReceiver();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.verbose(LOG_TAG, "OnConnectionAvailableJob.onStartJob");

        registerJobFinishedReceiver(jobParameters);
        TorrentCommander torrentCommander = new TorrentCommander();
        torrentCommander.startScheduledJob(getJobId());

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.verbose(LOG_TAG, "OnConnectionAvailableJob.onStopJob");
        unregisterJobFinishedReceiver();
        TorrentCommander torrentCommander = new TorrentCommander();
        torrentCommander.stopScheduledJob(getJobId());

        // false: no reschedule after a stop. stopScheduledJob pairs with the startScheduledJob
        // call made in onStartJob.
        return false;
    }
}
