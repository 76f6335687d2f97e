/*
 * Runs an Android service that keeps a table of HTTP downloads in DownloadDao and drives up to
 * AppPreferences.getMaxActiveDownloads() HttpDownload engines at once, tracked in activeDownloads
 * by download id. Each request intent goes through handleIntent, which changes stored status,
 * starts or stops engines and answers through DownloadBroadcaster. Each engine notification
 * arrives in update(), is copied into a DownloadItem and handed to DownloadController. The
 * DOWNLOAD_INTERNAL_FINISHED_IND intent reaches onDownloadFinished, which frees the engine slot
 * and starts the next pending item. Inner controllers fail running downloads with an error code on
 * network loss or low battery, then retry those the store reports as resumable. The service stops
 * itself once no engine is registered.
 */
package valnonix.apps.torrent.dm;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import app.db.DaoFactory;
import app.db.dao.DownloadDao;
import app.torrent.status.BatteryInfo;
import app.torrent.status.ConnectionChecker;
import app.prefs.AppPreferences;
import app.files.FileDeleter;
import app.log.Logger;
import app.network.ConnectivityState;
import app.rating.RatePrompt;
import app.storage.StorageManager;
import app.device.AlarmScheduler;
import app.device.VibratorHelper;
import app.device.permission.StoragePermissionChecker;
import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.dm.broadcast.DownloadBroadcaster;
import valnonix.apps.torrent.dm.broadcast.ErrorMessages;
import valnonix.apps.torrent.dm.engine.BaseDownload;
import valnonix.apps.torrent.dm.engine.HttpDownload;
import valnonix.apps.torrent.download.pieces.DownloadProgress;
import valnonix.apps.torrent.dm.info.DownloadItem;
import valnonix.apps.torrent.dm.info.comparator.DownloadedBytesComparator;
import valnonix.apps.torrent.dm.job.OnBatteryChargedJob;
import valnonix.apps.torrent.dm.job.OnConnectionAvailableJob;
import valnonix.apps.torrent.download.notification.ErrorNotificationBuilder;
import valnonix.apps.torrent.download.notification.ErrorNotificationFactory;
import valnonix.apps.torrent.download.notification.FinishNotificationBuilder;
import valnonix.apps.torrent.download.notification.FinishNotificationFactory;
import valnonix.apps.torrent.download.notification.ForegroundNotification;
import valnonix.apps.torrent.download.notification.ForegroundNotificationFactory;
import valnonix.apps.torrent.download.notification.ProgressNotificationBuilder;
import valnonix.apps.torrent.download.notification.ProgressNotificationFactory;
import valnonix.apps.torrent.dm.notify.NotificationUpdater;
import valnonix.apps.torrent.dm.notify.Notifier;
import valnonix.apps.torrent.dm.notify.NotifierWrapper;

/**
 * Started service driven only by intents in onStartCommand; it also observes each running engine
 * so it learns when a download stops. Status values are DownloadManager's STATUS_ constants, shared
 * with DownloadItem and DownloadDao: STATUS_PENDING (1) is what setStatePending writes and what
 * startPendingDownloads picks up, and STATUS_FAILED (16) is always written together with an error
 * code.
 */
public class DownloadService extends Service implements Observer {

    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * Assigned in onCreate, which Android always runs before any onStartCommand, so every request
     * handler can use it without a null check.
     */
    private DownloadBroadcaster resultSender;
    /**
     * Newest startId from onStartCommand. stopSelfIfIdle passes it to stopSelf(int), which only
     * stops the service if no newer start request has arrived, then resets it to null so the stop
     * is attempted once per request.
     */
    private Integer lastStartId;

    private DownloadDao downloadStore = DaoFactory.getDownloadDao();

    /**
     * Engines currently owned by the service, keyed by download id. Its size is checked against
     * the configured limit in createActiveDownload, and when it is zero stopSelfIfIdle may stop
     * the service and restoreDownloads may run. Every stop path removes the entry before the
     * engine is told to stop, so a stopping engine no longer takes a slot.
     */
    private Map<Long, BaseDownload> activeDownloads = new HashMap<>(4);

    private ConnectivityController connectivityController = new ConnectivityController();
    private BatteryController batteryController = new BatteryController();
    private PendingDownloadStarter pendingStarter = new PendingDownloadStarter();
    /**
     * Built when the service object is constructed, before onCreate; its constructor already calls
     * MyApplication.getInstance() to create the notification builders.
     */
    private NotificationController notificationController = new NotificationController();
    /**
     * This field and storageChecker need the service Context, so onCreate creates them rather than
     * a field initializer.
     */
    private AlarmScheduler alarmScheduler;
    private StoragePermissionChecker storageChecker;
    /**
     * Orders the pending items in startPendingDownloads, which decides which of them gets a free
     * engine slot first.
     */
    private DownloadedBytesComparator downloadComparator = new DownloadedBytesComparator();

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is refused and all work arrives as intents.
        return null;
    }

    /**
     * Returns the engine that was registered, or null if none was, so callers can stop it after it
     * has left the map.
     */
    private BaseDownload removeActiveDownload(long downloadId) {
        BaseDownload activeDownload = activeDownloads.get(downloadId);
        activeDownloads.remove(downloadId);
        return activeDownload;
    }

    /**
     * stopActiveDownload removes the row, the file and both notifications. Then
     * startPendingDownloads can give the freed slot to a waiting item. Any exception along the way
     * is logged and answered with NOK rather than escaping the service.
     */
    private void removeDownload(long downloadId) {
        try {
            DownloadItem downloadItem = downloadStore.getById(downloadId);
            stopActiveDownload(downloadItem);
            startPendingDownloads();
            resultSender.sendRemoveResponse(DownloadActions.ResultCode.OK, downloadId);
        } catch (Exception e) {
            Logger.error(TAG, "Exception while removing download", e);
            resultSender.sendRemoveResponse(DownloadActions.ResultCode.NOK, downloadId);
        }
    }

    /**
     * The old row is removed and a fresh DownloadItem with the same file path and URL is
     * inserted. The broadcast still carries the old id.
     */
    private void restartDownload(long downloadId) {
        try {
            DownloadItem oldDownloadItem = downloadStore.getById(downloadId);
            // stopActiveDownload deletes the old row and file first; the stop thread later deletes
            // the file only if no stored item uses that path, which protects the new item inserted
            // next.
            stopActiveDownload(oldDownloadItem);

            DownloadItem newDownloadItem = new DownloadItem(oldDownloadItem.getFilePath(), oldDownloadItem.getUrl());
            downloadStore.insert(newDownloadItem);

            // A restriction may turn the new item into failed with an error code. activateDownload
            // then refuses it because it is no longer queued.
            applyRestrictions(newDownloadItem);
            // Activation is called directly, not through startPendingDownloads, so the new item
            // may take a free slot ahead of other pending items. Its boolean result is not used,
            // and OK is sent either way.
            activateDownload(newDownloadItem);
            resultSender.sendRestartResponse(DownloadActions.ResultCode.OK, downloadId);
        } catch (Exception e) {
            Logger.error(TAG, "Exception while restarting download", e);
            resultSender.sendRestartResponse(DownloadActions.ResultCode.NOK, downloadId);
        }
    }

    /**
     * Skipped while any engine is registered, so a repeated start cannot re-add running downloads.
     * Status 2 rows are either failed with 1008 and their file deleted, or restarted, depending on
     * downloadStore.canResume; status 8 rows are dropped.
     */
    private void restoreDownloads() {

        if (hasActiveDownloads()) {
            return;
        }

        // getDownloads reads every stored row afresh.
        for (DownloadItem item : getDownloads()) {
            switch (item.getStatus()) {
                case DownloadManager.STATUS_RUNNING:
                    if (!downloadStore.canResume(item)) {
                        downloadStore.updateStatusAndError(item.getDownloadId(), DownloadManager.STATUS_FAILED, DownloadManager.ERROR_CANNOT_RESUME);
                        new FileDeleter(item.getFilePath()).delete();
                    } else {
                        // startDownload marks the row pending and applies restrictions. It then
                        // runs startPendingDownloads, so each resumed item also triggers a scan of
                        // all pending rows.
                        startDownload(item);
                    }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // Completed rows left in the table are simply deleted, with no notification or
                    // broadcast.
                    downloadStore.remove(item);
                    break;
                default:
                    // Pending, paused and failed rows are left as stored. Pending ones only start
                    // if another item's startDownload runs startPendingDownloads.
                    break;
            }
        }
    }

    private void resumeDownload(long downloadId) {
        try {
            DownloadItem downloadItem = downloadStore.getById(downloadId);
            // tryStartDownload returns NOK for an item that is neither paused nor failed, for
            // example one that is already pending or running.
            DownloadActions.ResultCode result = tryStartDownload(downloadItem);
            resultSender.sendResumeResponse(result, downloadId);
        } catch (Exception e) {
            Logger.error(TAG, "Exception while resuming download", e);
            resultSender.sendResumeResponse(DownloadActions.ResultCode.NOK, downloadId);
        }
    }

    /**
     * Only paused or failed items may be started again. Any other status yields NOK without
     * touching the store.
     */
    private DownloadActions.ResultCode tryStartDownload(DownloadItem downloadItem) {
        return isStartable(downloadItem)
                ? startDownload(downloadItem)
                : DownloadActions.ResultCode.NOK;
    }

    /**
     * The order matters: the pending status is written first so that applyRestrictions can
     * overwrite it with failed and an error code. startPendingDownloads reads pending rows from
     * the store, so a blocked item is not picked up. OK is returned even when a restriction
     * blocked the start.
     */
    private DownloadActions.ResultCode startDownload(DownloadItem downloadItem) {
        setStatePending(downloadItem);
        // Finish and error notifications share one id, so this removes any earlier error notice
        // for the item being retried.
        notificationController.cancelFinishedNotification(downloadItem.getDownloadId());
        applyRestrictions(downloadItem);
        startPendingDownloads();
        return DownloadActions.ResultCode.OK;
    }

    private void setLastStartId(int startId) {
        lastStartId = startId;
    }

    /**
     * The URL extra serves as the key: a second request for the same URL answers OK with the
     * existing id and creates nothing.
     */
    private void startNewDownload(String destinationPath, String url) {
        try {
            // Only a URL that is not yet stored gets a new item.
            if (!downloadStore.containsUrl(url)) {
                DownloadItem newItem = new DownloadItem(destinationPath, url);
                downloadStore.insert(newItem);
                // Restrictions are applied before startPendingDownloads, so an item blocked by
                // network, battery or storage is already stored as failed and is not activated.
                applyRestrictions(newItem);
                startPendingDownloads();
                resultSender.sendStartResponse(DownloadActions.ResultCode.OK, newItem.getDownloadId());
            } else {
                DownloadItem existingItem = downloadStore.getByUrl(url);
                resultSender.sendStartResponse(DownloadActions.ResultCode.OK, existingItem.getDownloadId());
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception while starting download", e);
            // With no item to refer to, the failure response carries no download id.
            resultSender.sendStartResponse(DownloadActions.ResultCode.NOK);
        }
    }

    /**
     * On API 26 and later every start command puts the service in the foreground with the fixed
     * notification id from getForegroundNotificationId. Below that level, no foreground
     * notification is posted here.
     */
    private void startForegroundIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationController.startForegroundNotification();
        }
    }

    /**
     * Returns false when the item does not report isQueued, or when createActiveDownload gives
     * null because the limit is reached or the id already has an engine. Only a created engine is
     * started and gets a progress notification.
     */
    private boolean activateDownload(DownloadItem downloadItem) {
        if (!downloadItem.isQueued()) {
            return false;
        }
        BaseDownload download = createActiveDownload(downloadItem);
        if (download != null) {
            download.startDownload();
            notificationController.postProgressNotification(downloadItem);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Candidates are sorted with DownloadedBytesComparator. The loop skips items that are already running and
     * stops at the first one that cannot be activated, so later items wait for the next call even
     * when that one failed only for not being queued.
     */
    private void startPendingDownloads() {
        List<DownloadItem> startables = downloadStore.getByStatus(DownloadManager.STATUS_PENDING);
        Collections.sort(startables, downloadComparator);
        for (DownloadItem startable : startables) {
            // Example: limit 2, activeDownloads holds A, and the sorted pending list is [A, B, C].
            // A is active, so the loop continues. B gets an engine and the map size becomes 2. C
            // hits the limit, activateDownload returns false, and the loop breaks.
            if (isActive(startable.getDownloadId()) || activateDownload(startable)) {
                continue;
            }
            break;
        }
    }

    private void stopActiveDownload(DownloadItem download) {
        // The engine leaves the map at once, so its slot is free for a startPendingDownloads call
        // made right after this method.
        BaseDownload activeDownload = removeActiveDownload(download.getDownloadId());
        if (activeDownload != null) {
            // Stopping waits for the engine's worker, so it runs on its own thread rather than
            // blocking the thread that handles intents.
            new StopDownloadThread(activeDownload).start();
        }

        // The row, the file and the notifications are removed right away, whether or not an engine
        // was running.
        downloadStore.remove(download);
        new FileDeleter(download.getFilePath()).delete();
        notificationController.removeNotifications(download.getDownloadId());
    }

    /**
     * With detectStuck false only a running engine that reports canPause is stopped. Network
     * loss passes true and stops any running engine. A download with no engine gets the error
     * status unless it is marked downloading.
     */
    private void stopDownloadWithError(DownloadItem download, int errCode, boolean detectStuck) {
        BaseDownload activeDownload = getActiveDownload(download.getDownloadId());
        if (activeDownload != null && (activeDownload.canPause() || detectStuck)) {
            // The engine leaves the map before the stop thread starts, so its slot counts as free
            // at once.
            removeActiveDownload(download.getDownloadId());
            // The failed status is written synchronously, so a scan made right after this call,
            // such as a retry loop, already sees the error code.
            downloadStore.updateStatusAndError(download.getDownloadId(), DownloadManager.STATUS_FAILED, errCode);
            notificationController.cancelProgressNotification(download.getDownloadId());
            new UpdateDownloadThread(activeDownload, DownloadManager.STATUS_FAILED, errCode).start();
        } else {
            if (!download.isDownloading()) {
                downloadStore.updateStatusAndError(download.getDownloadId(), DownloadManager.STATUS_FAILED, errCode);
            }
        }
    }

    /**
     * Called after every start command and after each finished download. When a download finishes,
     * startPendingDownloads runs first, so a newly started engine keeps the service alive.
     */
    private void stopSelfIfIdle() {
        if (lastStartId != null && !hasActiveDownloads()) {
            stopSelf(lastStartId);
            lastStartId = null;
        }
    }

    /**
     * Each check may overwrite both the stored row and the passed object with status 16 and its
     * own code, so the last failing check wins. Example: network disallowed and battery low leaves
     * 16/2005, while both the connection job and the charger job are scheduled. updateNotification
     * then posts an error notice if the preference allows it.
     */
    private void applyRestrictions(DownloadItem downloadItem) {
        applyNetworkRestriction(downloadItem);
        applyBatteryRestriction(downloadItem);
        applyStorageRestriction(downloadItem);
        notificationController.updateNotification(downloadItem);
    }


    private BaseDownload createActiveDownload(DownloadItem downloadItem) {
        // The limit is read on every call. Lowering it leaves running engines alone but blocks new
        // ones until enough of them end.
        if (activeDownloads.size() >= AppPreferences.getMaxActiveDownloads()
                || isActive(downloadItem.getDownloadId())) {
            return null;
        } else {
            // The service itself is passed to the engine along with the id, URL, path and the
            // connection count from preferences.
            BaseDownload download = new HttpDownload(downloadItem.getDownloadId(),
                    downloadItem.getUrl(), downloadItem.getFilePath(),
                    AppPreferences.getMaxConnections(), this);
            activeDownloads.put(download.getDownloadId(), download);
            return download;
        }
    }

    private boolean isStartable(DownloadItem downloadItem) {
        // Decides whether resume and the automatic retries may restart an item; any other status
        // makes tryStartDownload answer NOK.
        return downloadItem.isPaused() || downloadItem.isFailed();
    }

    private void setStatePending(DownloadItem downloadItem) {
        // Both the stored row and the in-memory object are updated, so later checks on the same
        // object in startDownload see the pending status.
        downloadStore.updateStatus(downloadItem.getDownloadId(), DownloadManager.STATUS_PENDING);
        downloadItem.setStatus(DownloadManager.STATUS_PENDING);
    }

    private BaseDownload getActiveDownload(long downloadId) {
        return activeDownloads.get(downloadId);
    }

    private List<DownloadItem> getDownloads() {
        // Every caller gets a fresh read of all stored rows, so loops see changes made by earlier
        // steps.
        return downloadStore.getAll();
    }

    /**
     * The item is a snapshot built in update() from the engine's getters, not the stored row.
     */
    private void onDownloadFinished(DownloadItem downloadItem) {

        // Checked before anything is removed, because a completed download's row is deleted just
        // below. A row already deleted by removeDownload gives false here.
        boolean wasInList = downloadStore.containsId(downloadItem.getDownloadId());
        if (downloadItem.isFinished()) {
            if (downloadItem.isCompleted()) {
                MyApplication.getInstance().getMediaScanner().scanPath(downloadItem.getFilePath());
                downloadStore.removeById(downloadItem.getDownloadId());
                new RatePrompt().recordPositiveAction();
            } else if (downloadItem.isConnectionError()) {
                // checkNetworkStatus chooses between stopping every in-progress download with a
                // forced connection job and a three-minute retry alarm.
                connectivityController.checkNetworkStatus();
            }
            resultSender.sendFinishedBroadcast(downloadItem.getDownloadId());
        }

        notificationController.cancelProgressNotification(downloadItem.getDownloadId());
        // Frees the slot before startPendingDownloads runs. The progress notification is cancelled
        // first, so it is not left showing for an ended download.
        removeActiveDownload(downloadItem.getDownloadId());

        // Only items that still had a row get a finish or error notification, so a download the
        // user removed while it was stopping produces none.
        if (wasInList && downloadItem.isFinished()) {
            notificationController.updateNotification(downloadItem);
        }

        startPendingDownloads();
        stopSelfIfIdle();
    }

    private void handleIntent(Intent intent) {
        DownloadActions.Action type = DownloadActions.parseAction(intent.getAction());
        // Bundle.getLong and getInt return 0 when a key is missing, so a request without an id
        // acts on download id 0.
        Bundle extra = intent.getExtras();
        switch (type) {
            case DOWNLOAD_START_REQ:
                startNewDownload(extra.getString("FILEPATH_PARAM"),
                        extra.getString("URL_PARAM"));
                break;
            case DOWNLOAD_PAUSE_REQ:
                pauseDownload(extra.getLong("DOWNLOAD_ID_PARAM"));
                break;
            case DOWNLOAD_RESUME_REQ:
                resumeDownload(extra.getLong("DOWNLOAD_ID_PARAM"));
                break;
            case DOWNLOAD_RESTART_REQ:
                restartDownload(extra.getLong("DOWNLOAD_ID_PARAM"));
                break;
            case DOWNLOAD_REMOVE_REQ:
                removeDownload(extra.getLong("DOWNLOAD_ID_PARAM"));
                break;
            case DOWNLOAD_INTERNAL_FINISHED_IND:
                // The finished indication carries a whole DownloadItem in the bundle, retrieved
                // with Bundle.get and cast back.
                onDownloadFinished((DownloadItem)extra.get("DOWNLOAD_PARAM"));
                break;
            case DOWNLOAD_CONNECTIVITY_CHANGE_IND:
                connectivityController.onConnectivityChange();
                break;
            case DOWNLOAD_BATTERY_CHARGER_STATE_CHANGE_IND:
                batteryController.onPowerStateChanged();
                break;
            case DOWNLOAD_CONNECTIVITY_NEW_SETTINGS_IND:
                connectivityController.onConnectivitySettingsChanged();
                break;
            case DOWNLOAD_BATTERY_NEW_SETTINGS_IND:
                batteryController.onBatterySettingsChanged();
                break;
            case DOWNLOAD_NOTIFICATIONS_NEW_SETTINGS_IND:
                notificationController.updateNotifications();
                break;
            case DOWNLOAD_ON_APPLICATION_START:
                onAppStart();
                break;
            case DOWNLOAD_ON_APPLICATION_ENTER_FOREGROUND:
                onAppForeground();
                break;
            case DOWNLOAD_SCHEDULED_JOB_START_IND:
                onJobStart(extra.getInt("SCHEDULED_JOB_ID_PARAM"));
                break;
            case DOWNLOAD_SCHEDULED_JOB_SHUTDOWN_IND:
                onJobShutdown(extra.getInt("SCHEDULED_JOB_ID_PARAM"));
                break;
            case DOWNLOAD_RESTORE_CONNECTION_LOST_DOWNLOADS_IND:
                connectivityController.restoreLowSignalDownloads();
                break;
            default:
                Logger.debug(TAG, "Wrong msg type received: " + type.name());
                break;
        }
    }

    /**
     * When the app comes to the foreground, downloads that failed for connection and those that
     * failed for permission are retried if the store reports them resumable.
     */
    private void onAppForeground() {
        connectivityController.restoreLowSignalDownloads();
        pendingStarter.resumeEligibleDownloads();
    }

    private void onAppStart() {
        // restoreDownloads runs first, while no engine is registered, so it can restart running
        // rows. Connection-failed and battery-failed items are then retried if conditions allow.
        restoreDownloads();
        connectivityController.restoreLowSignalDownloads();
        batteryController.resumeOnBatteryOk();
    }

    private void onJobShutdown(int jobId) {
        // Each job id is only matched on the API level where that job is scheduled: API 24 for the
        // connection job and API 26 for the charger job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && jobId == OnConnectionAvailableJob.getJobId()) {
            connectivityController.onConnectionJobShutdown();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && jobId == OnBatteryChargedJob.getJobId()) {
            batteryController.onChargerJobStop();
        }
    }

    private void onJobStart(int jobId) {
        // A job id not matching either job is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && jobId == OnConnectionAvailableJob.getJobId()) {
            connectivityController.onConnectivityJobStart(jobId);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && jobId == OnBatteryChargedJob.getJobId()) {
            batteryController.onChargerJobStart(jobId);
        }
    }

    private boolean isActive(long downloadId) {
        return getActiveDownload(downloadId) != null;
    }

    private boolean hasActiveDownloads() {
        return activeDownloads.size() > 0;
    }
    private void pauseDownload(long downloadId) {
        try {
            DownloadItem download = downloadStore.getById(downloadId);

            // Only a running engine that reports canPause is stopped here. A queued item without
            // an engine is just marked 4. Anything else answers PAUSE_NOT_SUPPORTED.
            if (download.isPausable()) {
                BaseDownload activeDownload = getActiveDownload(download.getDownloadId());
                if (activeDownload != null && activeDownload.canPause()) {
                    // Removing the engine first frees its slot for the startPendingDownloads call
                    // made below, before the engine has actually stopped.
                    removeActiveDownload(download.getDownloadId());
                    downloadStore.updateStatus(download.getDownloadId(), DownloadManager.STATUS_PAUSED);
                    notificationController.cancelProgressNotification(downloadId);
                    // The engine stops with the paused status and error code 0 on a background
                    // thread, because awaitWorker blocks.
                    new UpdateDownloadThread(activeDownload, DownloadManager.STATUS_PAUSED).start();
                    startPendingDownloads();
                    resultSender.sendPauseResponse(DownloadActions.ResultCode.OK, downloadId);
                } else {
                    if (download.isQueued()) {
                        // No engine is running, so there is no slot to hand on and no stop thread
                        // to start.
                        downloadStore.updateStatus(download.getDownloadId(), DownloadManager.STATUS_PAUSED);
                        resultSender.sendPauseResponse(DownloadActions.ResultCode.OK, downloadId);
                    } else {
                        resultSender.sendPauseResponse(DownloadActions.ResultCode.PAUSE_NOT_SUPPORTED, downloadId);
                    }
                }
            } else {
                // Items that do not report isPausable, such as finished ones, are refused with
                // NOK.
                resultSender.sendPauseResponse(DownloadActions.ResultCode.NOK, downloadId);
            }
        } catch (Exception e) {
            Logger.error(TAG, "Exception while pausing download", e);
            resultSender.sendPauseResponse(DownloadActions.ResultCode.NOK, downloadId);
        }
    }

    private void applyNetworkRestriction(DownloadItem downloadItem) {
        if (!ConnectionChecker.isNetworkAllowed()) {
            // Both the row and the passed object get 16/2004, so startPendingDownloads will not
            // pick the item up. A connection job is scheduled, on API 24 and later only, to retry
            // it later.
            downloadStore.updateStatusAndError(downloadItem.getDownloadId(), DownloadManager.STATUS_FAILED, 2004);
            downloadItem.setStatusAndError(DownloadManager.STATUS_FAILED, 2004);

            connectivityController.onConnectionJobRestore();
        }
    }

    private void applyBatteryRestriction(DownloadItem download) {
        if (BatteryInfo.isLowAndUnplugged()) {
            // Same pattern with code 2005. scheduleChargerJob then schedules the charger job on
            // API 26 and later.
            downloadStore.updateStatusAndError(download.getDownloadId(), DownloadManager.STATUS_FAILED, 2005);
            download.setStatusAndError(DownloadManager.STATUS_FAILED, 2005);

            batteryController.onChargerJobRestore();
        }
    }

    private void applyStorageRestriction(DownloadItem download) {
        // Only paths that StorageManager reports as internal need the permission; other paths pass
        // this check even without it.
        if (!storageChecker.hasStoragePermission()
                && StorageManager.getInstance().isInternal(download.getFilePath())) {
            // No job is scheduled for this code; such items are retried by resumeEligibleDownloads
            // when the app returns to the foreground.
            downloadStore.updateStatusAndError(download.getDownloadId(), DownloadManager.STATUS_FAILED, 2006);
            download.setStatusAndError(DownloadManager.STATUS_FAILED, 2006);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.verbose(TAG, "DownloadService.onCreate");

        alarmScheduler = new AlarmScheduler(this);
        resultSender = new DownloadBroadcaster(this);
        storageChecker = new StoragePermissionChecker(this);

        // Receivers are registered here and unregistered in onDestroy, so they live exactly as
        // long as the service.
        connectivityController.initConnectivity();
        batteryController.registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.verbose(TAG, "DownloadService.onDestroy");
        // Any recorded job id is reported through sendJobFinishedBroadcast and cleared before the
        // receivers are unregistered.
        connectivityController.shutdownConnectivity();
        batteryController.unregisterReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setLastStartId(startId);
        startForegroundIfNeeded();
        // START_STICKY lets Android restart the service after it is killed, and such a restart
        // delivers a null intent. Only stored rows are left to work from, so restoreDownloads
        // rebuilds the engines from them.
        if (intent == null) {
            Logger.info(TAG, "Restoring " + TAG + " after system kill");
            restoreDownloads();
        } else {
            handleIntent(intent);
        }
        // After a request that leaves no engine running, such as a pause, a remove or an
        // indication, this ends the service against the latest startId.
        stopSelfIfIdle();
        return START_STICKY;
    }


    @Override
    public void update(Observable observable, Object arg) {
        // The observable is cast to BaseDownload; every engine the service creates is an
        // HttpDownload given this service as its observer argument.
        BaseDownload download = (BaseDownload) observable;
        DownloadItem item = new DownloadItem(
                download.getDownloadId(), download.getState(), download.getErrorCode(), download.getFilePath(),
                download.getUrl(), download.getDownloadedBytes(), download.getFileSize());

        // The snapshot is not handled here. It goes through DownloadController, and
        // onDownloadFinished handles it when the internal-finished intent arrives.
        new DownloadController().notifyInternalFinished(item);
    }

    /**
     * Active means queued or downloading. Only these items get a progress notification; every
     * other item has its progress notification cancelled.
     */
    private static class DownloadStateChecker {
        public static boolean isActiveState(DownloadItem item) {
            return item.isQueued() || item.isDownloading();
        }
    }

    /**
     * Each builder is reused for every download: its title, text, id or percent is set just before
     * build(), so one call's output reflects only the item passed to that call.
     */
    private class NotificationController {

        private ForegroundNotification foregroundNotifier;

        private ProgressNotificationBuilder progressNotifier;

        private FinishNotificationBuilder finishedNotifier;
        private ErrorNotificationBuilder errorNotifier;

        /**
         * All posts and cancels go through this wrapper around NotificationUpdater, which holds a
         * ForegroundCallback.
         */
        private Notifier notificationSink;

        private NotificationController() {
            foregroundNotifier = ForegroundNotificationFactory.create(MyApplication.getInstance());
            progressNotifier = ProgressNotificationFactory.create(MyApplication.getInstance());
            finishedNotifier = FinishNotificationFactory.create(MyApplication.getInstance());
            errorNotifier = ErrorNotificationFactory.create(MyApplication.getInstance());

            notificationSink = createNotificationSink();
        }

        /**
         * Only progress notifications are cancelled; finish and error notices stay when progress
         * notifications are switched off.
         */
        private void cancelAllDownloadNotifications() {
            for (DownloadItem download : DownloadService.this.getDownloads()) {
                cancelProgressNotification(download.getDownloadId());
            }
        }

        private void cancelNotification(int notificationId) {
            notificationSink.cancel(notificationId);
        }

        private Notification buildErrorNotification(DownloadItem download) {
            errorNotifier.setTitle(download.getSafeFileName());
            errorNotifier.setText(ErrorMessages.getErrorMessage(download));
            return errorNotifier.build();
        }

        private Notification buildFinishedNotification(DownloadItem download) {
            finishedNotifier.setTitle(download.getSafeFileName());
            return finishedNotifier.build();
        }

        // Finish and error notifications share this id range
        private int getFinishedNotificationId(long downloadId) {
            // Example: download 7 gets notification id 2007 for both its finish and its error
            // notice, so an error replaces a finish notice and the reverse.
            return (int) downloadId + 2000;
        }

        private int getProgressNotificationId(long downloadId) {
            // Example: download 7 gets progress id 1007, separate from the finish id 2007 and from
            // the foreground id 500.
            return (int) downloadId + 1000;
        }

        private int getForegroundNotificationId() {
            return 500;
        }

        /**
         * Runs when notification settings change: progress notifications are reposted for every
         * active item when enabled, and cancelled for all stored items when not.
         */
        public void updateNotifications() {
            if (AppPreferences.isShowProgressNotification()) {
                updateAllNotifications();
            } else {
                cancelAllDownloadNotifications();
            }
        }

        /**
         * Visits every stored item, posting progress for active ones and cancelling it for the
         * rest. It returns true if at least one progress notification was posted, and that flag
         * goes back to the Notifier.
         */
        private class ForegroundCallback implements Notifier.UpdateCallback {

            @Override
            public boolean update(Notifier notifier) {
                boolean result = false;
                for (DownloadItem download : DownloadService.this.getDownloads()) {
                    if (DownloadStateChecker.isActiveState(download)) {
                        // The |= keeps visiting every item while remembering whether any post
                        // succeeded.
                        result |= postProgressNotification(download);
                    } else {
                        cancelProgressNotification(download.getDownloadId());
                    }
                }
                return result;
            }
        }

        private Notifier createNotificationSink() {
            NotificationManager nm = (NotificationManager) MyApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            ForegroundCallback callback = new ForegroundCallback();
            return new NotifierWrapper(new NotificationUpdater(nm, callback));
        }

        public void updateNotification(DownloadItem download) {
            // Completed and failed are checked separately, each behind its own preference, and
            // both use the shared finished id.
            if (AppPreferences.isShowFinishNotification() && download.isCompleted()) {
                Notification n = buildFinishedNotification(download);
                postNotification(getFinishedNotificationId(download.getDownloadId()), n);
            }

            if (AppPreferences.isShowErrorNotification() && download.isFailed()) {
                Notification n = buildErrorNotification(download);
                postNotification(getFinishedNotificationId(download.getDownloadId()), n);
            }

            // Vibration on finish or error is triggered here only on API 25 and below; on later
            // levels this method never vibrates.
            if (Build.VERSION.SDK_INT <= 25 && AppPreferences.isVibrateOnFinish() && download.isCompleted()) {
                VibratorHelper vh = new VibratorHelper(MyApplication.getInstance());
                vh.vibrate();
            }

            if (Build.VERSION.SDK_INT <= 25 && AppPreferences.isVibrateOnError() && download.isFailed()) {
                VibratorHelper vh = new VibratorHelper(MyApplication.getInstance());
                vh.vibrate();
            }
        }

        public boolean postProgressNotification(DownloadItem download) {

            if (AppPreferences.isShowProgressNotification()
                    && DownloadStateChecker.isActiveState(download)) {

                int notificationId = getProgressNotificationId(download.getDownloadId());
                progressNotifier.setId(notificationId);
                progressNotifier.setTitle(download.getSafeFileName());
                // Queued items are shown as pending rather than with a running percentage.
                progressNotifier.setPending(download.isQueued());
                progressNotifier.setPercent(DownloadProgress.getPercent(download));
                Notification n = progressNotifier.build();

                postNotification(notificationId, n);

                return true;
            } else {
                return false;
            }
        }

        private void updateAllNotifications() {
            for (DownloadItem download : DownloadService.this.getDownloads()) {
                postProgressNotification(download);
            }
        }

        private void postNotification(int notificationId, Notification n) {
            notificationSink.show(notificationId, n);
        }

        public void removeNotifications(long downloadId) {
            // Used when a download is deleted, so neither a progress notice nor a finish or error
            // notice remains.
            cancelProgressNotification(downloadId);
            cancelFinishedNotification(downloadId);
        }

        public void cancelFinishedNotification(long downloadId) {
            cancelNotification(getFinishedNotificationId(downloadId));
        }

        public void cancelProgressNotification(long downloadId) {
            cancelNotification(getProgressNotificationId(downloadId));
        }

        public void startForegroundNotification() {
            // Calls the outer Service's startForeground with fixed id 500 and the shared
            // foreground builder.
            startForeground(getForegroundNotificationId(), foregroundNotifier.build());
        }

    }

    /**
     * Stops an engine off the intent thread with a new state and error code. The two-argument
     * constructor passes error code 0, which is how pauseDownload uses it.
     */
    private class UpdateDownloadThread extends Thread {

        private final String tag = UpdateDownloadThread.class.getSimpleName();

        private BaseDownload download;

        private int newState;
        private int errorCode;

        UpdateDownloadThread(BaseDownload download, int state) {
            this(download, state, 0);
        }

        UpdateDownloadThread(BaseDownload download, int state, int errorCode) {
            this.download = download;
            this.newState = state;
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            try {
                // stopWithStateAndError is called first and awaitWorker second, so the log line
                // only appears once the worker has ended.
                download.stopWithStateAndError(newState, errorCode);
                download.awaitWorker();
                Logger.verbose(tag, "Download " + download.getDownloadId() + " stopped, new state: " + newState
                        + ", errorCode: " + errorCode);
            } catch (Exception e) {
                Logger.error(tag, e.getMessage(), e);
            }
            // Placed after the catch, so the progress notification is cancelled again even when
            // stopping threw.
            notificationController.cancelProgressNotification(download.getDownloadId());
        }
    }

    /**
     * Runs after stopActiveDownload has already removed the row and file; the same cleanup is
     * repeated once the worker has ended, except for a file that a stored download now uses.
     */
    private class StopDownloadThread extends Thread {

        private final String tag = StopDownloadThread.class.getSimpleName();

        private BaseDownload download;

        StopDownloadThread(BaseDownload download) {
            this.download = download;
        }

        @Override
        public void run() {
            try {
                // The engine is stopped with the failed status before its worker is awaited; the
                // row and file cleanup below runs even if this throws.
                download.stop(DownloadManager.STATUS_FAILED);
                download.awaitWorker();
                Logger.verbose(tag, "Download " + download.getDownloadId() + " stopped");
            } catch (Exception e) {
                Logger.error(tag, e.getMessage(), e);
            }
            downloadStore.removeById(download.getDownloadId());
            // A download stored since, such as the new item of a restart, may use the same path
            // and its engine may be writing there now.
            if (!downloadStore.containsPath(download.getFilePath())) {
                new FileDeleter(download.getFilePath()).delete();
            }
            // Notifications are removed again once the worker has ended.
            notificationController.removeNotifications(download.getDownloadId());
        }
    }

    private class PendingDownloadStarter {
        /**
         * Only items failed for permission and reported resumable by the store are retried, via
         * tryStartDownload's paused-or-failed check.
         */
        public void resumeEligibleDownloads() {
            for (DownloadItem item : DownloadService.this.getDownloads()) {
                if (item.isPermissionError() && downloadStore.canResume(item)) {
                    tryStartDownload(item);
                }
            }
        }
    }

    private class ConnectivityController {
        /**
         * Refreshed after each connectivity change; checkNetworkStatus asks it whether the
         * interface went down.
         */
        private ConnectivityState networkMonitor = new ConnectivityState(MyApplication.getInstance());

        /**
         * Id of the running connection job, or -1 when none is recorded.
         */
        private int connectivityJobId = -1;

        private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at
                // once; that first delivery is ignored, so registration alone does not stop or
                // resume downloads.
                if (!isInitialStickyBroadcast()) {
                    onConnectivityChange();
                }
            }
        };

        // Three minutes from now
        private long getRetryTime() {
            // Wall-clock time in milliseconds, as expected by the alarm scheduled in
            // checkNetworkStatus.
            return System.currentTimeMillis() + 180000L;
        }

        private PendingIntent createCheckPendingIntent() {
            // The alarm's intent targets this service with the
            // RESTORE_CONNECTION_LOST_DOWNLOADS_IND action, which handleIntent routes to
            // restoreLowSignalDownloads.
            Intent i = new Intent(DownloadActions.RESTORE_CONNECTION_LOST_DOWNLOADS_IND,
                    null,
                    DownloadService.this,
                    DownloadService.class);
            // Request code 0 and FLAG_UPDATE_CURRENT make every call yield a PendingIntent for the
            // same target.
            return PendingIntent.getService(DownloadService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        private void pauseNetworkDownloads() {
            // Without forcing, the connection job is scheduled only if at least one download was
            // stopped.
            stopDownloadsOnNetwork(false);
        }

        // When forceSchedule is set, the connection job is scheduled even if nothing was stopped
        private void stopDownloadsOnNetwork(boolean forceSchedule) {
            boolean hasStopped = forceSchedule;
            for (DownloadItem download : DownloadService.this.getDownloads()) {
                if (download.isInProgress()) {
                    // detectStuck is true, so every running engine is stopped even if it reports
                    // it cannot pause.
                    stopDownloadWithError(download, 2004, true);
                    hasStopped = true;
                }
            }
            if (hasStopped) {
                scheduleConnectionJob();
            }
        }

        private void setConnectivityJobId(int jobId) {
            // A second job id while one is still recorded is logged with wtf and then replaces the
            // old id.
            if (connectivityJobId != -1) {
                Logger.wtf(TAG, "registering new active connectivity job when old job is still active");
            }
            connectivityJobId = jobId;
        }

        private void resumeNetworkStoppedDownloads() {
            for (DownloadItem item : DownloadService.this.getDownloads()) {
                // Only items failed for connection and reported resumable by the store are retried.
                if (item.isConnectionError() && downloadStore.canResume(item)) {
                    tryStartDownload(item);
                }
            }
        }

        private void onConnectivityStateChanged(boolean hasLostConnection) {
            // A lost connection stops in-progress downloads; a regained one retries downloads that
            // failed for connection.
            if (hasLostConnection) {
                pauseNetworkDownloads();
            } else {
                resumeNetworkStoppedDownloads();
            }
        }

        private void scheduleConnectionJob() {
            // Below API 24 no job is scheduled, so a stopped download waits for the broadcast
            // receiver or an app start to retry it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                OnConnectionAvailableJob.schedule();
            }
        }

        private void cancelConnectivityJobIfAny() {
            // The recorded job is reported finished and cleared; with no id recorded nothing is
            // sent.
            if (connectivityJobId != -1) {
                resultSender.sendJobFinishedBroadcast(connectivityJobId);
                clearConnectivityJobId();
            }
        }

        private void clearConnectivityJobId() {
            connectivityJobId = -1;
        }

        public void onConnectivityChange() {
            boolean hasLostConnection = !ConnectionChecker.isNetworkAllowed();
            onConnectivityStateChanged(hasLostConnection);
            // The monitor is refreshed after the change is handled. onConnectivitySettingsChanged
            // makes the same decision but leaves the monitor untouched.
            networkMonitor.refresh();
        }

        public void onConnectivitySettingsChanged() {
            boolean hasLostConnection = !ConnectionChecker.isNetworkAllowed();
            onConnectivityStateChanged(hasLostConnection);
        }

        public void onConnectivityJobStart(int jobId) {
            // The network state is acted on first, then the job id is recorded so onDestroy can
            // report it finished.
            onConnectivityChange();
            setConnectivityJobId(jobId);
        }

        public void initConnectivity() {
            registerConnectivityReceiver();
        }

        public void shutdownConnectivity() {
            cancelConnectivityJobIfAny();
            unregisterConnectivityReceiver();
        }

        public void onConnectionJobRestore() {
            scheduleConnectionJob();

        }

        public void checkNetworkStatus() {
            // Reached when a finished download reports a connection error. A lost interface stops
            // all in-progress downloads and forces a connection job; otherwise a retry alarm is
            // set three minutes ahead.
            if (networkMonitor.hasLostConnection()) {
                Logger.verbose(TAG, "Network interface went down");
                stopDownloadsOnNetwork(true);
            } else {
                Logger.verbose(TAG, "Network signal is low - staring check connection timer");
                alarmScheduler.scheduleWhileIdle(getRetryTime(), createCheckPendingIntent());
            }
        }

        public void onConnectionJobShutdown() {
            // When the job shuts down, in-progress downloads are stopped, which may schedule a new
            // job, and the recorded id is cleared.
            pauseNetworkDownloads();
            clearConnectivityJobId();
        }

        public void registerConnectivityReceiver() {
            // Registration and unregistration are both gated on API 24, so the receiver is only
            // unregistered where it was registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }

        public void restoreLowSignalDownloads() {
            // Nothing is retried while the network is not allowed; the alarm or a later change
            // will try again.
            if (ConnectionChecker.isNetworkAllowed()) {
                Logger.verbose(TAG, "Trying to restore downloads stopped due to low connection signal");
                resumeNetworkStoppedDownloads();
            }
        }

        public void unregisterConnectivityReceiver() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                unregisterReceiver(connectivityReceiver);
            }
        }
    }

    private class BatteryController {

        /**
         * Id of the running charger job, or -1 when none is recorded.
         */
        private int chargerJobId = -1;

        private BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_BATTERY_CHANGED is sticky, so the delivery made at registration is
                // ignored. Later changes only ever stop downloads through onBatteryChanged and
                // never resume them.
                if (!isInitialStickyBroadcast()) {
                    onBatteryChanged();
                }
            }
        };

        private BroadcastReceiver chargerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Power connect and disconnect events re-evaluate the battery and either stop or
                // resume downloads.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                BatteryController.this.onPowerStateChanged();
            }
        };

        private void stopDownloadsOnBattery() {
            boolean hasStopped = false;
            for (DownloadItem download : DownloadService.this.getDownloads()) {
                if (download.isInProgress()) {
                    // detectStuck is false, so a running engine is stopped only if it reports
                    // canPause.
                    stopDownloadWithError(download, 2005, false);
                    hasStopped = true;
                }
            }
            if (hasStopped) {
                // The charger job is scheduled only when at least one download was stopped.
                scheduleChargerJob();
            }
        }

        private void setChargerJobId(int jobId) {
            // A second job id while one is still recorded is logged with wtf and then replaces the
            // old id.
            if (chargerJobId != -1) {
                Logger.wtf(TAG, "registering new active charger job when old job is still active");
            }
            chargerJobId = jobId;
        }

        private void resumeBatteryPausedDownloads() {
            for (DownloadItem item : DownloadService.this.getDownloads()) {
                // Only items reporting a low-battery error that the store says can resume are
                // retried, through tryStartDownload's paused-or-failed check.
                if (item.isLowBatteryError() && downloadStore.canResume(item)) {
                    tryStartDownload(item);
                }
            }
        }

        private void onChargerStateChanged(boolean pauseDownloads) {
            if (pauseDownloads) {
                stopDownloadsOnBattery();
            } else {
                resumeBatteryPausedDownloads();
            }
        }

        private void scheduleChargerJob() {
            // On API 26 and later: low and unplugged schedules the job normally, a battery
            // reported OK forces scheduling, and any other state schedules nothing. Below API 26
            // nothing is scheduled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (BatteryInfo.isLowAndUnplugged()) {
                    OnBatteryChargedJob.schedule();
                } else if (BatteryInfo.isBatteryOk()) {
                    OnBatteryChargedJob.forceSchedule();
                }
            }
        }

        private void cancelChargerJob() {
            // The recorded job is reported finished and cleared; with no id recorded nothing is
            // sent.
            if (chargerJobId != -1) {
                resultSender.sendJobFinishedBroadcast(chargerJobId);
                clearChargerJobId();
            }
        }

        private void clearChargerJobId() {
            chargerJobId = -1;
        }

        public void onBatteryChanged() {
            // A battery change can only pause downloads; resuming needs a power event, a settings
            // change, a job or an app start.
            if (BatteryInfo.isLowAndUnplugged()) {
                stopDownloadsOnBattery();
            }
        }

        public void onPowerStateChanged() {
            // Low and unplugged pauses in-progress downloads; any other state retries those
            // stopped for battery.
            boolean shouldPause = BatteryInfo.isLowAndUnplugged();
            onChargerStateChanged(shouldPause);
        }

        public void onBatterySettingsChanged() {
            boolean shouldPause = BatteryInfo.isLowAndUnplugged();
            onChargerStateChanged(shouldPause);
        }

        public void onChargerJobStart(int jobId) {
            // Battery state is acted on before the id is recorded, matching the connection job's
            // order.
            onPowerStateChanged();
            setChargerJobId(jobId);
        }

        public void registerReceivers() {
            registerBatteryReceivers();
        }

        public void unregisterReceivers() {
            cancelChargerJob();
            unregisterBatteryReceivers();
        }

        public void onChargerJobRestore() {
            scheduleChargerJob();
        }

        public void onChargerJobStop() {
            // When the charger job stops, in-progress downloads are stopped, which may schedule
            // the job again, and the recorded id is cleared.
            stopDownloadsOnBattery();
            clearChargerJobId();
        }

        public void registerBatteryReceivers() {
            // The power-connection receiver is registered only on API 26 and later; the
            // battery-level receiver is registered on every level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(chargerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
                registerReceiver(chargerReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
            }
            registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        public void resumeOnBatteryOk() {
            // Battery-stopped downloads are retried at app start only when the battery is not low
            // and unplugged.
            if (!BatteryInfo.isLowAndUnplugged()) {
                resumeBatteryPausedDownloads();
            }
        }

        public void unregisterBatteryReceivers() {
            // Mirrors registerBatteryReceivers: the charger receiver is unregistered only on the
            // API levels where it was registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                unregisterReceiver(chargerReceiver);
            }
            unregisterReceiver(batteryChangedReceiver);
        }
    }

}
