/*
 * Mutable, serializable state of one download: id, status, error code, paths, URL, speed and byte
 * counts. Status values are DownloadManager constants, and the predicates read them together with
 * the error code. Identity is the download id alone, used by both equals and hashCode.
 */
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
    /**
     * Always derived from filePath in setFilePath and never set on its own, so the two stay in
     * step.
     */
    private String safeFileName;
    private String filePath;
    private String url;
    private long speed;
    private long downloadedBytes;
    private long size;

    public DownloadItem(String filePath, String url){
        // A new item that has not been enqueued yet: id -1, pending, no error, 0 bytes downloaded and
        // size -1, which isSizeKnown reports as unknown.
        this(-1 /* unspecified */, DownloadManager.STATUS_PENDING, 0,
                filePath, url,
                0 /* unspecified */, 0 /* unspecified */, -1 /* unspecified */);
    }

    public DownloadItem(long downloadId, int status, int errorCode, String filePath, String url, long downloadedBytes, long size) {
        // The speed always starts at 0 here.
        this(downloadId, status, errorCode, filePath, url, 0, downloadedBytes, size);
    }

    /**
     * The path goes through setFilePath instead of a plain assignment so that safeFileName is
     * computed too.
     */
    private DownloadItem(long downloadId, int status, int errorCode, String filePath, String url, long speed, long downloadedBytes, long size) {
        this.downloadId = downloadId;
        this.status = status;
        this.errorCode = errorCode;
        this.url = url;
        this.speed = speed;
        this.downloadedBytes = downloadedBytes;
        this.size = size;
        setFilePath(filePath);
    }

    public void setFilePath(String filePath) {
        safeFileName = getSafeName(filePath);
        this.filePath = filePath;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Takes the last name segment of the path and passes it through PathCoder.toPlainSegment.
     */
    private String getSafeName(String dirtyFileName) {
        return PathCoder.toPlainSegment(FileUtils.getFileName(dirtyFileName));
    }

    /**
     * Setting a status clears the error code to 0. For example, a failed item with code 2004 that
     * is set to STATUS_RUNNING ends up with code 0, so a later failure must set its code again
     * through setStatusAndError.
     */
    public void setStatus(int status){
        this.setStatusAndError(status, 0);
    }

    public void setStatusAndError(int status, int errorCode){
        this.status = status;
        this.errorCode = errorCode;
    }

    /**
     * Copies every field. The safe name is computed again from filePath, not copied.
     */
    public DownloadItem copy(){
        return new DownloadItem(downloadId, status, errorCode, filePath, url, speed, downloadedBytes, size);
    }

    public long getSpeed() {
        return speed;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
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

    public String getFilePath(){
        return filePath;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Requires the exact class, so an instance of a subclass never equals a DownloadItem.
        if (other == null || DownloadItem.class != other.getClass()) return false;

        // compares only download id
        final DownloadItem item = (DownloadItem) other;
        // Items with the same id but different status or path are equal. Two new items both have
        // id -1 and so compare equal until setDownloadId gives them real ids.
        return ObjectUtils.equalsSafe(downloadId, item.downloadId);
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFailed() {
        return getStatus() == DownloadManager.STATUS_FAILED;
    }

    /**
     * The code counts only while the status is failed: a paused item holding 2004 is not a
     * connection error.
     */
    public boolean isConnectionError() {
        return isFailed() && getErrorCode() == 2004;
    }

    public boolean isLowBatteryError() {
        return isFailed() && getErrorCode() == 2005;
    }

    public boolean isPermissionError() {
        return isFailed() && getErrorCode() == 2006;
    }

    /**
     * True only for completed or failed items. Pending, running and paused items are not
     * finished.
     */
    public boolean isFinished() {
        return isCompleted() || isFailed();
    }

    /**
     * Same test as isInProgress: pending or running. An item that is already paused is not
     * pausable.
     */
    public boolean isPausable() {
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
     * A negative size means unknown. The default -1 falls here.
     */
    public boolean isSizeKnown(){
        return size >= 0;
    }

    public boolean isSizeUnknown(){
        return !isSizeKnown();
    }

    public boolean isCompleted() {
        return getStatus() == DownloadManager.STATUS_SUCCESSFUL;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    /**
     * Changes the value that equals and hashCode use, so an item stored in a HashSet or used as a
     * HashMap key stays filed under its old hash unless it is removed first and added again
     * afterwards.
     */
    public void setDownloadId(long newDownloadId) {
        downloadId = newDownloadId;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, which keeps equal items on equal hashes.
        return ObjectUtils.hashOf(downloadId);
    }
}
