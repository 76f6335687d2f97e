/*
 * Builds Android broadcast intents for download events and sends each one through the Context
 * passed in. Private helpers build the intents and public methods pick the action. A download id
 * goes under "DOWNLOAD_ID_PARAM", a job id under "SCHEDULED_JOB_ID_PARAM" and a result status
 * under "RESPONSE_STATUS_PARAM". Receivers must read the same keys.
 */
package valnonix.apps.torrent.dm.broadcast;

import android.content.Context;
import android.content.Intent;

import valnonix.apps.torrent.dm.DownloadActions;
import valnonix.apps.torrent.dm.DownloadActions.ResultCode;

public class DownloadBroadcaster {
    private Context context;

    public DownloadBroadcaster(Context context) {
        this.context = context;
    }

    /**
     * Carries only the download id; the finished indication uses it.
     */
    private Intent createDownloadIntent(String action, long downloadId){
        Intent intent = new Intent(action);
        intent.putExtra("DOWNLOAD_ID_PARAM", downloadId);
        return intent;
    }

    /**
     * The job id goes under the key that the job services' receivers read back, with -1 as their
     * default when it is absent.
     */
    private Intent createScheduledJobIntent(int jobId){
        Intent intent = new Intent(DownloadActions.JOB_FINISHED_IND);
        intent.putExtra("SCHEDULED_JOB_ID_PARAM", jobId);
        return intent;
    }

    private Intent createStatusIntent(String action, ResultCode statusCode){
        Intent intent = new Intent(action);
        // The status is sent as its enum name, a string, so a receiver turns it back with
        // ResultCode.valueOf. Renaming a constant changes what is sent.
        intent.putExtra("RESPONSE_STATUS_PARAM", statusCode.name());
        return intent;
    }

    /**
     * Reuses createStatusIntent, so responses that carry an id have the same status extra plus
     * "DOWNLOAD_ID_PARAM".
     */
    private Intent createStatusIntentWithId(String action, ResultCode statusCode, long downloadId){
        Intent intent = createStatusIntent(action, statusCode);
        intent.putExtra("DOWNLOAD_ID_PARAM", downloadId);
        return intent;
    }

    public void sendFinishedBroadcast(long downloadId) {
        context.sendBroadcast(createDownloadIntent(DownloadActions.FINISHED_IND, downloadId));
    }

    /**
     * Sent under JOB_FINISHED_IND, the action both scheduled-job services register for while a job
     * runs.
     */
    public void sendJobFinishedBroadcast(int jobId){
        context.sendBroadcast(createScheduledJobIntent(jobId));
    }

    /**
     * Pause, remove, restart, resume and start responses share one shape: the status and the id,
     * each under its own action.
     */
    public void sendPauseResponse(ResultCode status, long downloadId){
        context.sendBroadcast(createStatusIntentWithId(DownloadActions.PAUSE_RESP, status, downloadId));
    }

    public void sendRemoveResponse(ResultCode status, long downloadId){
        context.sendBroadcast(createStatusIntentWithId(DownloadActions.REMOVE_RESP, status, downloadId));
    }

    public void sendRestartResponse(ResultCode status, long downloadId){
        context.sendBroadcast(createStatusIntentWithId(DownloadActions.RESTART_RESP, status, downloadId));
    }

    public void sendResumeResponse(ResultCode status, long downloadId){
        context.sendBroadcast(createStatusIntentWithId(DownloadActions.RESUME_RESP, status, downloadId));
    }

    /**
     * Sent under the same action as sendStartResponse(status, downloadId) but without a download
     * id, so START_RESP receivers must handle the id being absent.
     */
    public void sendStartResponse(ResultCode status){
        context.sendBroadcast(createStatusIntent(DownloadActions.START_RESP, status));
    }

    public void sendStartResponse(ResultCode status, long downloadId){
        context.sendBroadcast(createStatusIntentWithId(DownloadActions.START_RESP, status, downloadId));
    }
}
