/*
 * Builds the status, ETA, progress and speed strings and the status color for a DownloadItem. It
 * uses DownloadFormatter for numbers, ErrorMessages for error text, and the download-files DAO to
 * tell multi-file downloads apart. Labels are read from resources once, when the class is first
 * used, so they keep the locale in effect at that moment.
 */
package app.torrent.status;

import android.app.DownloadManager;

import app.db.DaoFactory;
import app.db.dao.DownloadFilesDao;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.dm.info.DownloadItem;

public class DownloadTexts {

    private static final String failedLabel = loadString(R.string.downloadFailed);
    private static final String pausedLabel = loadString(R.string.downloadPaused);
    private static final String pendingLabel = loadString(R.string.downloadPending);
    private static final String runningLabel = loadString(R.string.downloadRunning);
    private static final String successfulLabel = loadString(R.string.downloadSuccessful);

    /**
     * Checks run in a fixed order, so an item flagged for both connection and battery shows the
     * connection message. Every other case is treated as a failure and reads as the failed label,
     * a dash, and the message for the error code.
     */
    public static String getStatusText(DownloadItem downloadItem) {

        if (downloadItem.isConnectionError()) {
            return ErrorMessages.getWaitingForConnectionMessage();
        }

        if (downloadItem.isLowBatteryError()) {
            return ErrorMessages.getBatteryLowMessage();
        }

        if (downloadItem.isPermissionError()) {
            return ErrorMessages.getNoStorageAccessMessage();
        }

        String errorMessage = ErrorMessages.getMessageForCode(downloadItem.getErrorCode());

        return String.format("%s - %s", failedLabel, errorMessage);
    }

    public static String getEtaText(DownloadItem downloadItem) {

        // Shows the infinity sign unless the item is downloading with a positive speed and a known
        // size.
        String eta = "\u221E";
        if (downloadItem.isDownloading() && (downloadItem.getSpeed() > 0) && downloadItem.isSizeKnown()) {
            eta = DownloadFormatter.formatRemainingTime(downloadItem.getDownloadedBytes(), downloadItem.getSize(), downloadItem.getSpeed());
        }

        return eta;
    }

    public static String getProgressText(DownloadItem downloadItem) {

        String progress;

        DownloadFilesDao downloadFilesDao = DaoFactory.getDownloadFilesDao();
        // Downloads with per-file records show finished and total file counts, taken from slots 0
        // and 1 of the DAO's array.
        if (downloadFilesDao.containsDownload(downloadItem.getDownloadId())) {

            long[] progressCount = downloadFilesDao.getProgressCounts(downloadItem.getDownloadId());
            long finishedCnt = progressCount[0];
            long filesCnt = progressCount[1];

            progress = DownloadFormatter.formatFileCount(finishedCnt, filesCnt);

        } else {
            // An unknown size shows only the bytes done; a known size shows done / total in the
            // unit of total.
            if (downloadItem.isSizeUnknown()) {
                progress = DownloadFormatter.formatSize(downloadItem.getDownloadedBytes());
            } else {
                progress = DownloadFormatter.formatSizeRatio(downloadItem.getDownloadedBytes(), downloadItem.getSize());
            }
        }

        return progress;
    }

    public static String getSpeedText(DownloadItem downloadItem) {

        // Empty when not downloading, so no stale speed is shown.
        return downloadItem.isDownloading() ?
                DownloadFormatter.formatSpeed(downloadItem.getSpeed()) : "";
    }

    private static String loadString(int resId) {
        return valnonix.apps.torrent.application.MyApplication.getInstance().getString(resId);
    }

    public static String getStatusLabel(DownloadItem downloadItem) {
        switch (downloadItem.getStatus()) {
            case DownloadManager.STATUS_PAUSED:
                return pausedLabel;
            case DownloadManager.STATUS_PENDING:
                return pendingLabel;
            case DownloadManager.STATUS_RUNNING:
                return runningLabel;
            case DownloadManager.STATUS_SUCCESSFUL:
                return successfulLabel;
            // Any status not listed, STATUS_FAILED included, reads as failed.
            default:
                return failedLabel;
        }
    }

    public static int getStatusColorRes(DownloadItem downloadItem) {
        switch (downloadItem.getStatus()) {
            case DownloadManager.STATUS_PAUSED:
                return R.color.downloadPausedColor;
            // Pending shares the paused color.
            case DownloadManager.STATUS_PENDING:
                return R.color.downloadPausedColor;
            case DownloadManager.STATUS_RUNNING:
                return R.color.downloadRunningColor;
            case DownloadManager.STATUS_FAILED:
                return R.color.downloadErrorColor;
            case DownloadManager.STATUS_SUCCESSFUL:
                return R.color.downloadFinishedColor;
            // Unlike getStatusLabel, unknown statuses get a neutral default color rather than the
            // error color.
            default:
                return R.color.downloadDefaultColor;
        }
    }
}
