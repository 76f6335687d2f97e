/*
 * Runs a torrent manager job while the device is charging and keeps it active until the
 * job-finished broadcast arrives. onStartJob registers a receiver for
 * ACTION_TORRENT_JOB_FINISHED_IND that holds the JobParameters. It then asks TorrentCommander to
 * start scheduled job 11 and returns true, so the system keeps the job running. When the
 * receiver's finishJob runs, it reports completion and unregisters the receiver. onStopJob and
 * onDestroy also unregister, and onStopJob tells TorrentCommander to stop the job.
 */
package valnonix.apps.torrent.torrentmanager.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.IntentFilter;

import app.log.Logger;
import app.job.JobReceiver;
import app.job.JobScheduling;

import valnonix.apps.torrent.torrentmanager.TorrentActions;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;

public class OnBatteryChargedJob extends JobService {
    private static final String LOG_TAG = OnBatteryChargedJob.class.getSimpleName() + "_Torrent";

    private BatteryJobReceiver batteryReceiver;

    private class BatteryJobReceiver extends JobReceiver{

        public BatteryJobReceiver(JobParameters jobParameters) {
            super(jobParameters);
        }

        @Override
        protected int getJobIdFromIntent(Intent intent) {
            // Reads the id that TorrentBroadcaster.sendScheduledJob puts in
            // SCHEDULED_JOB_ID_PARAM, or -1 when that key is absent.
            return intent.getExtras().getInt("SCHEDULED_JOB_ID_PARAM", -1);
        }

        @Override
        protected String getLogTag() {
            return LOG_TAG;
        }

        @Override
        protected void finishJob(JobParameters jobParameters) {
            // Passing false asks the system not to reschedule. The receiver is then dropped, so a
            // later start can register a fresh one.
            jobFinished(jobParameters, false);
            unregisterJobFinishedReceiver();
        }

        @Override
        protected String getIndicationName() {
            return "OnBatteryCharged";
        }
    }

    public static void schedule(){
        Logger.verbose(LOG_TAG, "Scheduling OnBatteryCharging job");
        JobScheduling.scheduleWhenCharging(getJobId(), OnBatteryChargedJob.class);
    }

    /**
     * Unlike schedule, this uses a deadline instead of waiting for charging, under the same job id
     * 11.
     */
    public static void forceSchedule(){
        Logger.verbose(LOG_TAG, "Force scheduling new battery job");
        JobScheduling.scheduleWithDeadline(getJobId(), OnBatteryChargedJob.class);
    }

    public static int getJobId(){
        // This id is distinct from the 10 used by OnConnectionAvailableJob. Both services listen
        // for the same job-finished action, so the id in the extra is what differs between their
        // indications.
        return 11;
    }

    private void registerJobFinishedReceiver(JobParameters jobParameters) {
        // Only one receiver exists at a time. A second start while one is registered keeps the
        // first receiver and its JobParameters.
        if(batteryReceiver == null) {
            batteryReceiver = new BatteryJobReceiver(jobParameters);
            registerReceiver(batteryReceiver, new IntentFilter(TorrentActions.ACTION_TORRENT_JOB_FINISHED_IND));
        } else{
            Logger.debug(LOG_TAG, "registerJobFinishedResponseReceiver called while an receiver is already active, ignoring call");
        }
    }

    private void unregisterJobFinishedReceiver() {
        if(batteryReceiver!=null){
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose(LOG_TAG, "OnBatteryChargedJobService.onDestroy");
        unregisterJobFinishedReceiver();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.verbose(LOG_TAG, "OnBatteryChargedJobService.onStartJob");
        registerJobFinishedReceiver(jobParameters);
        TorrentCommander torrentCommander = new TorrentCommander();
        torrentCommander.startScheduledJob(getJobId());

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.verbose(LOG_TAG, "OnBatteryChargedJobService.onStopJob");
        unregisterJobFinishedReceiver();
        TorrentCommander torrentCommander = new TorrentCommander();
        torrentCommander.stopScheduledJob(getJobId());

        // false: no reschedule after a stop. stopScheduledJob pairs with the startScheduledJob
        // call made in onStartJob.
        return false;
    }
}
