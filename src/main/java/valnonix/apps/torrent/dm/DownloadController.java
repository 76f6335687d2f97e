/*
 * Turns app-level requests and system events into intents for DownloadService, each carrying one
 * action from DownloadActions and, where needed, a download id, job id, file path, URL, charging
 * flag or DownloadItem as extras. Every command goes through startServiceCompat. The only local
 * work is reserving the target file: enqueueDownload resolves a file name, enqueueDownloadNamed
 * picks a unique path under the download root and creates the empty file, and only then is
 * START_REQ sent. getDownloads and hasStoredDownloads read the DAO directly instead of asking the
 * service.
 */
package valnonix.apps.torrent.dm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.db.DaoFactory;
import app.torrent.status.DownloadFileNames;
import app.prefs.AppPreferences;
import app.file.FileUtils;
import app.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.dm.info.DownloadItem;

@SuppressWarnings({"WeakerAccess"})
public class DownloadController {

    private static final String LOG_TAG = "a";

    private Context context;

    public DownloadController() {
        this.context = MyApplication.getInstance();
    }

    private void startServiceCompat(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O the service has to be started as a foreground service
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    // The results of mkdirs and createNewFile are ignored, so an existing directory or file is
    // accepted; an IOException is only logged, and the caller still gets the path even if nothing
    // was created.
    private void ensureFile(String downloadDir, String fullFilePath) {
        try {
            new File(downloadDir).mkdirs();
            new File(fullFilePath).createNewFile();
        } catch (IOException e) {
            Logger.error(LOG_TAG, "Exception while creating filepath: " + fullFilePath, e);
        }
    }

    // Resolves a unique path inside the configured download root and creates the file there before
    // the path is handed to the service.
    private String buildFilePath(String fileName) {
        String downloadDir = AppPreferences.getDownloadDirectoryRoot();
        String fullFilePath = resolveAbsolutePath(downloadDir, fileName);
        ensureFile(downloadDir, fullFilePath);
        return fullFilePath;
    }

    // If FileUtils.createUniqueFile fails, the plain directory + separator + name path is returned
    // instead, which may point to an existing file of the same name.
    private String resolveAbsolutePath(String downloadDir, String fileName) {
        try {
            return FileUtils.createUniqueFile(downloadDir, fileName).getAbsolutePath();
        } catch (IOException e) {
            Logger.fatal(LOG_TAG, e.getMessage(), e);
            return downloadDir + FileUtils.SEPARATOR + fileName;
        }
    }

    // Extra keys in these builders are inline literals, not shared constants, so renaming a key
    // here changes what the receiving service gets.
    private Intent batteryChargingIntent(boolean isCharging) {
        Intent intent = new Intent(DownloadActions.BATTERY_CHARGER_STATE_CHANGE_IND, null, context, DownloadService.class);
        intent.putExtra("IS_BATTERY_CHARGING_PARAM", isCharging);
        return intent;
    }

    // Pause, remove, restart and resume send only the numeric download id, not the item itself.
    private Intent downloadIdIntent(String action, long downloadId) {
        Intent intent = new Intent(action, null, context, DownloadService.class);
        intent.putExtra("DOWNLOAD_ID_PARAM", downloadId);
        return intent;
    }

    private Intent downloadIntent(String action, String path, String url) {
        Intent intent = new Intent(action, null, context, DownloadService.class);
        intent.putExtra("FILEPATH_PARAM", path);
        intent.putExtra("URL_PARAM", url);
        return intent;
    }

    // The whole DownloadItem goes as the DOWNLOAD_PARAM extra, which compiles only because
    // DownloadItem is a type that Intent.putExtra accepts, such as Parcelable or Serializable.
    private Intent downloadInfoIntent(String action, DownloadItem item) {
        Intent intent = new Intent(action, null, context, DownloadService.class);
        intent.putExtra("DOWNLOAD_PARAM", item);
        return intent;
    }

    private Intent scheduledJobIntent(String action, int jobId) {
        Intent intent = new Intent(action, null, context, DownloadService.class);
        intent.putExtra("SCHEDULED_JOB_ID_PARAM", jobId);
        return intent;
    }

    // Reads straight from the DAO on the calling thread, with no service round trip.
    public List<DownloadItem> getDownloads() {
        return DaoFactory.getDownloadDao().getAll();
    }

    public boolean hasStoredDownloads() {
        return DaoFactory.getDownloadDao().hasDownloads();
    }

    public void onBatteryChargingChanged(boolean isCharging) {
        startServiceCompat(batteryChargingIntent(isCharging));
    }

    public void notifyConnectivityChanged() {
        startServiceCompat(
            new Intent(DownloadActions.CONNECTIVITY_CHANGE_IND, null, context, DownloadService.class));
    }

    // Sent with INTERNAL_FINISHED_IND rather than FINISHED_IND, and carries the full item.
    public void notifyInternalFinished(DownloadItem item) {
        startServiceCompat(downloadInfoIntent(DownloadActions.INTERNAL_FINISHED_IND, item));
    }

    public void notifyBatterySettingsChanged() {
        startServiceCompat(
            new Intent(DownloadActions.BATTERY_NEW_SETTINGS_IND, null, context, DownloadService.class));
    }

    public void notifyConnectivitySettingsChanged() {
        startServiceCompat(
            new Intent(DownloadActions.CONNECTIVITY_NEW_SETTINGS_IND, null, context, DownloadService.class));
    }

    public void notifyNotificationSettingsChanged() {
        startServiceCompat(
            new Intent(DownloadActions.NOTIFICATIONS_NEW_SETTINGS_IND, null, context, DownloadService.class));
    }

    // Shutdown and start of a scheduled job share scheduledJobIntent and differ only in their
    // action.
    public void stopScheduledJob(int jobId) {
        startServiceCompat(scheduledJobIntent(DownloadActions.SCHEDULED_JOB_SHUTDOWN_IND, jobId));
    }

    public void startScheduledJob(int jobId) {
        startServiceCompat(scheduledJobIntent(DownloadActions.SCHEDULED_JOB_START_IND, jobId));
    }

    public void notifyEnterForeground() {
        startServiceCompat(
            new Intent(DownloadActions.ON_APPLICATION_ENTER_FOREGROUND, null, context, DownloadService.class));
    }

    public void notifyApplicationStart() {
        startServiceCompat(
            new Intent(DownloadActions.ON_APPLICATION_START, null, context, DownloadService.class));
    }

    public void pauseDownload(DownloadItem item) {
        startServiceCompat(downloadIdIntent(DownloadActions.PAUSE_REQ, item.getDownloadId()));
    }

    public void removeDownload(DownloadItem item) {
        startServiceCompat(downloadIdIntent(DownloadActions.REMOVE_REQ, item.getDownloadId()));
    }

    public void restartDownload(DownloadItem item) {
        startServiceCompat(downloadIdIntent(DownloadActions.RESTART_REQ, item.getDownloadId()));
    }

    public void resumeDownload(DownloadItem item) {
        startServiceCompat(downloadIdIntent(DownloadActions.RESUME_REQ, item.getDownloadId()));
    }

    // The file name comes from the URL through DownloadFileNames.resolveFileName; call
    // enqueueDownloadNamed to choose the name instead.
    public void enqueueDownload(String url) {
        String fileName = DownloadFileNames.resolveFileName(url);
        enqueueDownloadNamed(fileName, url);
    }

    // The file is created on the calling thread before START_REQ is sent, so this call does disk
    // I/O.
    public void enqueueDownloadNamed(String fileName, String url) {
        String filePath = buildFilePath(fileName);
        startServiceCompat(downloadIntent(DownloadActions.START_REQ, filePath, url));
    }

}
