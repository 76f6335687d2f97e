/*
 * Holds the shared state of one download and runs it on a private worker thread, persisting each
 * change through DownloadDao and announcing changes to Observable observers. startDownload starts
 * the worker, which checks the network and then calls the subclass's execute. execute reports
 * bytes through onBytesDownloaded and status through setState, setStateAndError and setError. stop
 * records a state and interrupts the worker, and awaitWorker joins it. Database progress writes
 * are throttled to about one per second, and speed is measured against a snapshot refreshed every
 * ten seconds.
 */
package valnonix.apps.torrent.dm.engine;

import android.app.DownloadManager;
import android.os.Process;
import android.os.SystemClock;

import java.util.Observable;

import app.db.DaoFactory;
import app.db.dao.DownloadDao;
import app.torrent.status.ConnectionChecker;
import app.log.Logger;

@SuppressWarnings({"TryFinallyCanBeTryWithResources", "unused"})
public abstract class BaseDownload extends Observable {

    private static final String TAG = BaseDownload.class.getSimpleName();

    private long downloadId;
    private String url;
    private long fileSize = -1;
    private String filePath;
    private long downloadedBytes = 0;
    private long lastSnapshotBytes = 0;

    // HttpDownload.execute only runs while state is 1. setError and isConnectionLost treat 16 as
    // the error state.
    private int state = DownloadManager.STATUS_PENDING;
    private int errorCode = DownloadManager.ERROR_UNKNOWN;

    private long lastProgressTime = currentTime();
    private long lastSnapshotTime = currentTime();


    private DownloadDao store = DaoFactory.getDownloadDao();

    // Created in the constructor and started at most once, since Thread.start throws
    // IllegalThreadStateException on a second call.
    private Thread worker;

    public BaseDownload(long downloadId, String url, String filePath) {

        this.worker = new WorkerThread();

        this.downloadId = downloadId;
        this.url = url;
        this.filePath = filePath;
    }

    public abstract boolean canPause();

    public abstract void execute();

    // Example: with a snapshot at 20,000 ms, a call at 29,999 ms keeps it, while a call at 30,000
    // ms moves it to the current byte count and time.
    private void updateSnapshot(long currentTime) {
        // update snapshot every 10 sec
        if (currentTime - this.lastSnapshotTime >= 10000) {
            lastSnapshotBytes = downloadedBytes;
            lastSnapshotTime = currentTime;
        }
    }

    private long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    // Example: 500,000 bytes since a snapshot taken 2,000 ms ago gives 500,000 / 2,000 * 1000 =
    // 250,000 bytes per second; zero elapsed time returns 0 instead of dividing by zero.
    private long calculateSpeed(long currentTime) {
        // bytes per second since the last snapshot
        long bytes = downloadedBytes - lastSnapshotBytes;
        long millisecond = currentTime - lastSnapshotTime;
        long speed = 0;
        if (millisecond > 0) speed = (long) (((double) bytes / (double) millisecond) * 1000);
        return speed;
    }

    private class WorkerThread extends Thread {

        @Override
        @SuppressWarnings("WrongConstant")
        public void run() {
            // When the network is not allowed, the state becomes 16 with error 2004, which
            // isConnectionLost reports, and execute is never called.
            if (!ConnectionChecker.isNetworkAllowed()) {
                setError(2004);
                notifyDownloadObservers();
                return;
            }
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            execute();
        }
    }


    // Blocks the caller until run returns; returns at once if the worker was never started.
    public void awaitWorker() throws InterruptedException {
        worker.join();
    }

    protected synchronized void onBytesDownloaded(long count) {
        downloadedBytes += count;

        // Clamping happens only when the size is known; with size -1 the counter grows without
        // limit.
        if ((downloadedBytes > fileSize) && isFileSizeKnown()) {
            Logger.debug(TAG, "!!!!! downloaded is greater then file size !!!!! " + downloadedBytes + " > " + fileSize);
            downloadedBytes = fileSize;
        }

        final long currentTime = currentTime();
        // if the file is downloaded or the last progress is older than certain time, then update the
        // progress on the database, otherwise just update the in memory versions.
        if (downloadedBytes == fileSize || (currentTime - lastProgressTime) >= 1000) {
            store.updateDownloaded(downloadId, downloadedBytes);
            store.setSpeedInMemory(downloadId, calculateSpeed(currentTime));
            lastProgressTime = currentTime;
            updateSnapshot(currentTime);
        } else {
            // Otherwise only setDownloadedInMemory is called, so this method calls
            // updateDownloaded at most about once per second, plus once when the count reaches the
            // file size.
            store.setDownloadedInMemory(downloadId, downloadedBytes);
            store.setSpeedInMemory(downloadId, calculateSpeed(currentTime));
        }
    }

    public synchronized String getFilePath() {
        return filePath;
    }

    public synchronized long getFileSize() {
        return fileSize;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized long getDownloadedBytes() {
        return downloadedBytes;
    }

    public synchronized int getErrorCode() {
        return errorCode;
    }

    public synchronized long getDownloadId() {
        return downloadId;
    }

    public synchronized String getUrl() {
        return url;
    }

    public synchronized boolean isFileSizeKnown() {
        return !isFileSizeUnknown();
    }

    public synchronized boolean isFileSizeUnknown() {
        return fileSize == -1;
    }


    // Depends on both state and error code; any later setState clears it, because setState resets
    // the error to ERROR_UNKNOWN.
    public synchronized boolean isConnectionLost() {
        return state == DownloadManager.STATUS_FAILED && errorCode == 2004;
    }

    // setChanged is required, otherwise Observable.notifyObservers does nothing; observers run on
    // the calling thread while this object's lock is held.
    protected synchronized void notifyDownloadObservers() {
        Logger.verbose(TAG, "Notifying observers for download: " + getDownloadId() + ", file: " + getFilePath());
        setChanged();
        notifyObservers();
    }


    public synchronized void setFilePath(String filePath) {
        this.filePath = filePath;
        store.updatePath(downloadId, filePath);
    }

    public synchronized void setFileSize(long fileSize) {
        this.fileSize = fileSize;
        store.updateSize(downloadId, fileSize);
    }

    protected synchronized void setState(int state) {
        setStateAndError(state, DownloadManager.ERROR_UNKNOWN);
    }

    protected synchronized void setStateAndError(int state, int errorCode) {
        this.state = state;
        this.errorCode = errorCode;
        store.updateStatusAndError(downloadId, state, errorCode);
    }

    // Also moves the snapshot and progress timers to now, so the next speed is measured from this
    // count rather than from zero.
    public synchronized void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
        this.lastSnapshotBytes = downloadedBytes;
        this.lastProgressTime = currentTime();
        this.lastSnapshotTime = currentTime();
        store.updateDownloaded(downloadId, downloadedBytes);
    }

    protected synchronized void setError(int errorCode) {
        // Keep an existing error state as it is
        if (state != DownloadManager.STATUS_FAILED) setStateAndError(DownloadManager.STATUS_FAILED, errorCode);
    }

    // A paused download keeps its paused state even when its threads report failures while
    // stopping.
    protected synchronized void setErrorUnlessPaused(int errorCode) {
        if (getState() != DownloadManager.STATUS_PAUSED) setError(errorCode);
    }


    public synchronized void startDownload() {
        worker.start();
    }

    // Uses error code 0, unlike setState, which stores ERROR_UNKNOWN.
    public synchronized void stop(int state) {
        stopWithStateAndError(state, 0);
    }

    // The state is stored before the interrupt, so the worker already sees the new state when it
    // reacts to the interruption.
    public synchronized void stopWithStateAndError(int state, int errorCode) {
        setStateAndError(state, errorCode);
        worker.interrupt();
    }


}
