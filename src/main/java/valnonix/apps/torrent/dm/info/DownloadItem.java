package valnonix.apps.torrent.dm.info;

import android.app.DownloadManager;

import app.lock.PathCoder;
import app.file.FileUtils;
import app.util.ObjectUtils;

import java.io.Serializable;

public class DownloadItem implements Serializable{

    private long downloadId;
    private int status;
    private int errorCode;
    private String safeFileName;
    private String fileName;
    private String destination;
    private long downloadedBytes;
    private long totalBytes;
    private long timestamp;

    public DownloadItem(String filePath, String folderPath){
        // A new item that has not been enqueued yet: id -1, pending, no error, total size 0 and
        // timestamp -1, which isTimestampKnown reports as unknown.
        this(-1 /* unspecified */, DownloadManager.STATUS_PENDING, 0,
                filePath, folderPath,
                0 /* unspecified */, 0 /* unspecified */, -1 /* unspecified */);
    }

    public DownloadItem(long downloadId, int status, int errorCode, String filePath, String folderPath, long totalBytes, long statusTimestamp) {
        // The downloaded byte count always starts at 0 here.
        this(downloadId, status, errorCode, filePath, folderPath, 0, totalBytes, statusTimestamp);
    }

    private DownloadItem(long downloadId, int status, int errorCode, String filePath, String folderPath, long downloadedBytes, long totalBytes, long statusTimestamp) {
        this.downloadId = downloadId;
        this.status = status;
        this.errorCode = errorCode;
        this.destination = folderPath;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.timestamp = statusTimestamp;
        setFileName(filePath);
    }

    /**
     * Keeps the raw path, plus a name derived from its file-name part through
     * PathCoder.toPlainSegment. Both are always set together.
     */
    public void setFileName(String filePath) {
        safeFileName = getSafeName(filePath);
        fileName = filePath;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private String getSafeName(String dirtyFileName) {
        return PathCoder.toPlainSegment(FileUtils.getFileName(dirtyFileName));
    }

    /**
     * Any earlier error code is reset to 0.
     */
    public void setStatus(int status){
        this.setStatusAndError(status, 0);
    }

    public void setStatusAndError(int status, int errorCode){
        this.status = status;
        this.errorCode = errorCode;
    }

    /**
     * Copies every field. The safe name is computed again from fileName, not copied.
     */
    public DownloadItem copy(){
        return new DownloadItem(downloadId, status, errorCode, fileName, destination, downloadedBytes, totalBytes, timestamp);
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getDownloadId(){
        return downloadId;
    }

    public String getSafeFileName(){
        return safeFileName;
    }

    public String getFileName(){
        return fileName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Only downloadId counts, so two snapshots of one download with different status or progress
     * are equal. hashCode matches this.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || DownloadItem.class != other.getClass()) return false;

        // compares only download id
        final DownloadItem item = (DownloadItem) other;
        return ObjectUtils.equalsSafe(downloadId, item.downloadId);
    }

    public int getStatus() {
        return status;
    }

    public String getDestination() {
        return destination;
    }

    public boolean isFailed() {
        return getStatus() == DownloadManager.STATUS_FAILED;
    }

    public boolean isConnectionError() {
        return isFailed() && getErrorCode() == 2004;
    }

    public boolean isStorageError() {
        return isFailed() && getErrorCode() == 2005;
    }

    public boolean isPermissionError() {
        return isFailed() && getErrorCode() == 2006;
    }

    /**
     * True only for completed or failed items. Pending, running and paused items are not
     * abortable.
     */
    public boolean isAbortable() {
        return isCompleted() || isFailed();
    }

    public boolean isPausable() {
        // Same test as isInProgress: pending or running.
        return isQueued() || isDownloading();
    }

    public boolean isPaused() {
        return getStatus() == DownloadManager.STATUS_PAUSED;
    }

    public boolean isQueued() {
        return getStatus() == DownloadManager.STATUS_PENDING;
    }

    public boolean isDownloading() {
        return getStatus() == DownloadManager.STATUS_RUNNING;
    }

    public boolean isInProgress(){
        return isQueued() || isDownloading();
    }

    /**
     * A negative timestamp means unknown. The default -1 falls here.
     */
    public boolean isTimestampKnown(){
        return timestamp >= 0;
    }

    public boolean isTimestampUnknown(){
        return !isTimestampKnown();
    }

    public boolean isCompleted() {
        return getStatus() == DownloadManager.STATUS_SUCCESSFUL;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * The hash depends on this id, so do not change it while the item sits in a hash-based
     * collection.
     */
    public void setDownloadId(long newDownloadId) {
        downloadId = newDownloadId;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashOf(downloadId);
    }
}
