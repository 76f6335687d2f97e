/*
 * Turns torrent manager events into Android broadcasts sent through the Context given at
 * construction. The private builders layer the extras. createIntent sets the action and
 * TORRENT_ID_PARAM, createStatusIntent adds RESP_STATUS_PARAM, and the add-response and error
 * builders each add one more extra on top. The public send methods choose the action and status.
 * Pause, remove, resume and set-error responses always report OK, and only the add response takes
 * its status from the caller.
 */
package valnonix.apps.torrent.torrentmanager;

import android.content.Context;
import android.content.Intent;

import valnonix.apps.torrent.torrentmanager.pojo.TorrentErrorCode;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

public class TorrentBroadcaster {

    private Context context;

    public TorrentBroadcaster(Context context) {
        this.context = context;
    }

    private Intent createAddResponseIntent(TorrentId torrentId, String torrentUri, TorrentActions.ResponseStatus responseStatus){
        Intent intent = createStatusIntent(TorrentActions.ACTION_TORRENT_ADD_RESP, torrentId, responseStatus);
        intent.putExtra("TORRENT_URI_PARAM", torrentUri);

        return intent;
    }

    /**
     * This intent carries only the job id, with no torrent id. The job services read the id back
     * from SCHEDULED_JOB_ID_PARAM, using -1 as the default.
     */
    private Intent createScheduledJobIntent(int jobId){
        Intent scheduledJobIntent = new Intent(TorrentActions.ACTION_TORRENT_JOB_FINISHED_IND);
        scheduledJobIntent.putExtra("SCHEDULED_JOB_ID_PARAM", jobId);

        return  scheduledJobIntent;
    }

    private Intent createIntent(String action, TorrentId torrentId){
        Intent intent = new Intent(action);
        // TorrentId is put in directly as an extra, so it must be a type that an Intent.putExtra
        // overload accepts.
        intent.putExtra("TORRENT_ID_PARAM", torrentId);

        return intent;
    }

    private Intent createStatusIntent(String action, TorrentId torrentId, TorrentActions.ResponseStatus responseStatus){
        Intent intent = createIntent(action, torrentId);
        // The status is stored as a string rather than the enum, so readers must convert it with
        // ResponseStatus.valueOf.
        intent.putExtra("RESP_STATUS_PARAM", responseStatus.name());

        return intent;
    }

    private Intent createErrorIntent(TorrentId torrentId, TorrentErrorCode torrentErrorCode){
        Intent intent = createIntent(TorrentActions.ACTION_TORRENT_ERROR_IND, torrentId);
        intent.putExtra("TORRENT_ERROR_CODE_PARAM", torrentErrorCode);

        return intent;
    }

    /**
     * The synchronized send methods take turns on this instance. sendScheduledJob is not
     * synchronized.
     */
    public synchronized void sendAddResponse(TorrentId torrentId, String torrentUri, TorrentActions.ResponseStatus responseStatus){
        context.sendBroadcast(createAddResponseIntent(torrentId, torrentUri, responseStatus));
    }

    public  void sendScheduledJob(int jobId){
        context.sendBroadcast(createScheduledJobIntent(jobId));
    }

    public synchronized void sendPauseResponse(TorrentId torrentId){
        context.sendBroadcast(createStatusIntent(TorrentActions.ACTION_TORRENT_PAUSE_RESP, torrentId, TorrentActions.ResponseStatus.OK));
    }

    public synchronized void sendRemoveResponse(TorrentId torrentId){
        context.sendBroadcast(createStatusIntent(TorrentActions.ACTION_TORRENT_REMOVE_RESP, torrentId, TorrentActions.ResponseStatus.OK));
    }

    public synchronized void sendResumeResponse(TorrentId torrentId){
        context.sendBroadcast(createStatusIntent(TorrentActions.ACTION_TORRENT_RESUME_RESP, torrentId, TorrentActions.ResponseStatus.OK));
    }

    public synchronized void sendSetErrorResponse(TorrentId torrentId){
        context.sendBroadcast(createStatusIntent(TorrentActions.ACTION_TORRENT_SET_ERROR_RESP, torrentId, TorrentActions.ResponseStatus.OK));
    }

    public synchronized void sendErrorIndication(TorrentId torrentId, TorrentErrorCode torrentErrorCode){
        context.sendBroadcast(createErrorIntent(torrentId, torrentErrorCode));
    }

    public synchronized void sendFinishedIndication(TorrentId torrentId){
        context.sendBroadcast(createIntent(TorrentActions.ACTION_TORRENT_FINISHED_IND, torrentId));
    }

    public synchronized void sendMetadataReceivedIndication(TorrentId torrentId){
        context.sendBroadcast(createIntent(TorrentActions.ACTION_TORRENT_METADATA_RECEIVED_IND, torrentId));
    }


}
