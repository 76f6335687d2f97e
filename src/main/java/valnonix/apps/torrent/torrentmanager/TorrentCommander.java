/*
 * Gives the rest of the app one object for driving the torrent engine, along two paths. Commands
 * go as explicit intents aimed at TorrentService: add, pause, resume, remove, error reports,
 * scheduled-job start and stop, and settings or device-state notices. Each intent carries an
 * action from TorrentActions plus keyed extras, and startServiceCompat sends it. Queries and
 * file-priority changes skip the service and call the TorrentManagerJni singleton directly,
 * returning its answer synchronously. The only state is the context fetched once in the
 * constructor, which every intent builder and service start shares.
 */
package valnonix.apps.torrent.torrentmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.db.DaoFactory;
import app.db.dao.RemoveOperationDao;
import app.prefs.AppPreferences;

import java.util.List;

import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.torrentmanager.pojo.Peer;
import valnonix.apps.torrent.torrentmanager.pojo.Torrent;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentErrorCode;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;
import valnonix.apps.torrent.torrentmanager.pojo.Tracker;

public class TorrentCommander {
    /**
     * Set from MyApplication.getInstance() when the object is built, then used as the package
     * context of every intent and for every service start.
     */
    private Context context;

    public TorrentCommander() {
        context = MyApplication.getInstance();
    }

    /**
     * On API level 26 and later the service is started with startForegroundService, which Android
     * requires for starts from the background and which obliges the started service to call
     * startForeground soon after; older levels use plain startService. Every command in this class
     * ends here.
     */
    private void startServiceCompat(Intent intent) {
        if (Build.VERSION.SDK_INT >= 26)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /**
     * The preference is read on each call, so a changed download root applies to the next add or
     * notifyApplicationStart.
     */
    private String getDefaultSaveDir() {
        return AppPreferences.getDownloadDirectoryRoot();
    }

    /**
     * Carries the plug state as a boolean extra. The extra key strings in these builders form the
     * contract with whatever reads the intent, so a key must be changed on both sides together.
     */
    private Intent buildChargerIntent(boolean plugged) {
        Intent intent = new Intent(TorrentActions.ACTION_TORRENT_BATTERY_CHARGER_STATE_CHANGE_IND,
                null, context, TorrentService.class);
        intent.putExtra("IS_CHARGER_PLUGGED_PARAM", plugged);
        return intent;
    }

    private Intent buildActionIntent(String action) {
        return new Intent(action, null, context, TorrentService.class);
    }

    /**
     * The URI and the save directory both travel as strings; addTorrent passes the download root
     * read at call time.
     */
    private Intent buildAddTorrentIntent(String action, String torrentUri, String saveDir) {
        Intent intent = buildActionIntent(action);
        intent.putExtra("TORRENT_URI_PARAM", torrentUri);
        intent.putExtra("TORRENT_SAVE_DIR_PATH_PARAM", saveDir);
        return intent;
    }

    /**
     * Base of the per-torrent commands. TorrentId goes in through putExtra, so it must be a type
     * one of Intent's putExtra overloads accepts, such as Parcelable or Serializable, or this line
     * would not compile; the same holds for TorrentErrorCode in buildErrorIntent.
     */
    private Intent buildTorrentIntent(String action, TorrentId torrentId) {
        Intent intent = buildActionIntent(action);
        intent.putExtra("TORRENT_ID_PARAM", torrentId);
        return intent;
    }

    private Intent buildAppStartIntent(String saveDir) {
        Intent intent = buildActionIntent(TorrentActions.ACTION_TORRENT_ON_APPLICATION_START);
        intent.putExtra("TORRENT_SAVE_DIR_PATH_PARAM", saveDir);
        return intent;
    }

    /**
     * Pause and remove add their one boolean flag on top of buildTorrentIntent, so those intents
     * carry the id plus that flag.
     */
    private Intent buildPauseIntent(TorrentId torrentId, boolean isGraceful) {
        Intent intent = buildTorrentIntent(TorrentActions.ACTION_TORRENT_PAUSE_REQ, torrentId);
        intent.putExtra("TORRENT_GRACEFUL_PAUSE_PARAM", isGraceful);
        return intent;
    }

    private Intent buildRemoveIntent(TorrentId torrentId, boolean shouldRemoveDownloadedFiles) {
        Intent intent = buildTorrentIntent(TorrentActions.ACTION_TORRENT_REMOVE_REQ, torrentId);
        intent.putExtra("TORRENT_REMOVE_DOWNLOADED_FILES_PARAM", shouldRemoveDownloadedFiles);
        return intent;
    }

    /**
     * Builds the same kind of intent as buildActionIntent, then adds the job id as an int extra.
     */
    private Intent buildScheduledJobIntent(String action, int jobId) {
        Intent intent = new Intent(action, null, context, TorrentService.class);
        intent.putExtra("SCHEDULED_JOB_ID_PARAM", jobId);
        return intent;
    }

    private Intent buildErrorIntent(TorrentId torrentId, TorrentErrorCode error) {
        Intent intent = buildTorrentIntent(TorrentActions.ACTION_TORRENT_SET_ERROR_REQ, torrentId);
        intent.putExtra("TORRENT_ERROR_CODE_PARAM", error);
        return intent;
    }

    public void notifyNotificationSettingsChanged() {
        startServiceCompat(new Intent(TorrentActions.ACTION_TORRENT_NOTIFICATIONS_NEW_SETTINGS_IND,
                null, context, TorrentService.class));
    }

    public void stopScheduledJob(int jobId) {
        startServiceCompat(buildScheduledJobIntent(TorrentActions.ACTION_TORRENT_SCHEDULED_JOB_SHUTDOWN_IND, jobId));
    }

    public void startScheduledJob(int jobId) {
        startServiceCompat(buildScheduledJobIntent(TorrentActions.ACTION_TORRENT_SCHEDULED_JOB_START_IND, jobId));
    }

    public void notifyEnterForeground() {
        startServiceCompat(buildActionIntent(TorrentActions.ACTION_TORRENT_ON_APPLICATION_ENTER_FOREGROUND));
    }

    /**
     * Sends the current download root along with the start notice.
     */
    public void notifyApplicationStart() {
        startServiceCompat(buildAppStartIntent(getDefaultSaveDir()));
    }

    /**
     * Defaults to a graceful pause; pauseTorrentGraceful(id, false) requests the other kind.
     */
    public void pauseTorrent(TorrentId torrentId) {
        pauseTorrentGraceful(torrentId, true);
    }

    public void pauseTorrentGraceful(TorrentId torrentId, boolean isGraceful) {
        startServiceCompat(buildPauseIntent(torrentId, isGraceful));
    }

    public void removeTorrent(TorrentId torrentId, boolean shouldRemoveDownloadedFiles) {
        startServiceCompat(buildRemoveIntent(torrentId, shouldRemoveDownloadedFiles));
    }

    public void resumeTorrent(TorrentId torrentId) {
        startServiceCompat(buildTorrentIntent(TorrentActions.ACTION_TORRENT_RESUME_REQ, torrentId));
    }

    /**
     * Unlike the other commands, this does not go through the service: it reads every stored
     * remove operation from RemoveOperationDao on the caller's thread and hands the whole list to
     * TorrentRemover.removeAll in one call.
     */
    public void retryPendingRemovals() {
        RemoveOperationDao dao = DaoFactory.getRemoveOperationDao();
        TorrentRemover remover = TorrentRemover.getInstance();
        remover.removeAll(dao.getAll());
    }

    public void reportTorrentError(TorrentId torrentId, TorrentErrorCode error) {
        startServiceCompat(buildErrorIntent(torrentId, error));
    }

    /**
     * Applied straight through the native manager, so unlike pause or remove it is not routed
     * through TorrentService.
     */
    public void setFilePriority(TorrentId torrentId, int fileIndex, int priority) {
        TorrentManagerJni.getInstance().setTorrentFilePriority(torrentId, fileIndex, priority);
    }

    public void addTorrent(String uri) {
        startServiceCompat(buildAddTorrentIntent(TorrentActions.ACTION_TORRENT_ADD_REQ, uri, getDefaultSaveDir()));
    }

    /**
     * Calls getTorrent each time and compares its total downloaded count with zero, so 0 bytes
     * gives false and 1 byte gives true.
     */
    public boolean hasDownloadedData(TorrentId torrentId) {
        return getTorrent(torrentId).getTotalDownloaded() > 0;
    }

    /**
     * This getter and the ones after it call TorrentManagerJni synchronously and return its result
     * unchanged.
     */
    public List<Peer> getPeers(TorrentId torrentId) {
        return TorrentManagerJni.getInstance().getPeers(torrentId);
    }

    public Torrent getTorrent(TorrentId torrentId) {
        return TorrentManagerJni.getInstance().getTorrent(torrentId);
    }

    public int getFilePriority(TorrentId torrentId, int fileIndex) {
        return TorrentManagerJni.getInstance().getTorrentFilePriority(torrentId, fileIndex);
    }

    public List<String> getFilePaths(TorrentId torrentId) {
        return TorrentManagerJni.getInstance().getTorrentFiles(torrentId);
    }

    public List<Torrent> getTorrents() {
        return TorrentManagerJni.getInstance().getTorrents();
    }

    public List<Tracker> getTrackers(TorrentId torrentId) {
        return TorrentManagerJni.getInstance().getTrackers(torrentId);
    }

    public boolean hasMetaData(TorrentId torrentId) {
        return TorrentManagerJni.getInstance().hasMetaData(torrentId);
    }

    public boolean hasTorrent(TorrentId torrentId) {
        return TorrentManagerJni.getInstance().hasTorrent(torrentId);
    }

    public boolean hasTorrents() {
        return TorrentManagerJni.getInstance().hasTorrents();
    }

    public String getMagnetUri(TorrentId torrentId) {
        return TorrentManagerJni.getInstance().makeMagnetUri(torrentId);
    }

    public void setChargerPlugged(boolean isPlugged) {
        startServiceCompat(buildChargerIntent(isPlugged));
    }

    /**
     * Connectivity and settings notices carry only their action, with no extras.
     */
    public void notifyConnectivityChanged() {
        startServiceCompat(new Intent(TorrentActions.ACTION_TORRENT_CONNECTIVITY_CHANGE_IND, null, context, TorrentService.class));
    }

    public void notifyBatterySettingsChanged() {
        startServiceCompat(new Intent(TorrentActions.ACTION_TORRENT_BATTERY_NEW_SETTINGS_IND, null, context, TorrentService.class));
    }

    public void notifyConnectivitySettingsChanged() {
        startServiceCompat(new Intent(TorrentActions.ACTION_TORRENT_CONNECTIVITY_NEW_SETTINGS_IND, null, context, TorrentService.class));
    }
}
