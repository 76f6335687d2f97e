/*
 * execute, called from the BaseDownload worker thread, saves data URLs directly and otherwise runs
 * runStandardDownload. That method opens one GET with identity encoding, may give the local file
 * an extension or an encoded name, and hands the transfer to threads in the workers list: either
 * one SimpleDownloadThread reading that response, or several RangeDownloadThreads built from
 * DownloadPart records. After all workers are joined, a cancelled worker triggers a single-thread
 * fallback over the still-open response. checkWorkersFinished then settles the final state before
 * observers are notified.
 */
package valnonix.apps.torrent.dm.engine;

import android.app.DownloadManager;
import app.db.DaoFactory;
import app.task.DefaultTask;
import app.launch.DefaultDirPaths;
import app.launch.PinController;
import app.file.FileUtils;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.files.FileMover;
import app.log.Logger;
import app.mime.MimeUtils;
import app.storage.StorageSizes;
import app.url.DataUrls;
import app.url.UrlParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import valnonix.apps.torrent.dm.download.DownloadTask;
import valnonix.apps.torrent.dm.download.DownloadThread;
import valnonix.apps.torrent.dm.download.NoOpProgressListener;
import valnonix.apps.torrent.dm.download.ProgressListener;
import valnonix.apps.torrent.dm.download.RangeDownloadThread;
import valnonix.apps.torrent.dm.download.SimpleDownloadThread;
import valnonix.apps.torrent.download.error.DownloadException;
import valnonix.apps.torrent.dm.info.DownloadPart;

/**
 * Downloads a URL over HTTP. When the server answers a 0-0 range probe with a partial content
 * response, the file is fetched in parts, each part by its own thread.
 * <p/>
 * Otherwise, or when the file is small or has no known length, a single thread downloads the file.
 */
@SuppressWarnings({"TryFinallyCanBeTryWithResources", "unused"})
public class HttpDownload extends BaseDownload {

    private static final String TAG = HttpDownload.class.getSimpleName();

    private static final NoOpProgressListener NO_PROGRESS_HANDLER = new NoOpProgressListener();

    private List<DownloadThread> workers = new ArrayList<>(32);

    private int maxParts;

    // Connects worker threads to this download: byte counts go to onBytesDownloaded, and status
    // queries read the outer state, so workers see what BaseDownload currently holds.
    private class BoundCallback implements DownloadTask {

        private AtomicBoolean cancelled = new AtomicBoolean(false);

        @Override
        public void addBytes(long count) {
            HttpDownload.this.onBytesDownloaded(count);
        }

        @Override
        public boolean isCancelled() {
            return cancelled.get();
        }

        @Override
        public boolean isConnectionLost() {
            return HttpDownload.this.isConnectionLost();
        }

        @Override
        public int getStatus() {
            return HttpDownload.this.getState();
        }

        @Override
        public void onError() {
            // Only raises the flag and sets no state; because range workers share one callback,
            // one error makes isCancelled true for all of them.
            cancelled.set(true);
        }
    }

    // Closes the response kept open for fallback once every part has reported. Thread ids are held
    // in a set, so a repeated id counts once. Calls come from several part threads, hence the
    // synchronized method.
    private static class FallbackTracker extends NoOpProgressListener {

        /**
         * The response of the main GET; once it is disconnected here, tryFallbackDownload returns
         * false, because it requires a connected response.
         */
        private HttpResponse connection;

        private int expectedParts;

        private Set<Long> startedThreadIds;

        public FallbackTracker(HttpResponse connection, int expectedParts) {
            this.connection = connection;
            this.expectedParts = expectedParts;
            this.startedThreadIds = new HashSet<>(expectedParts);
        }

        /**
         * Example with 4 parts: reports from threads 11, 12, 11 and 13 leave 3 ids in the set, so
         * the response stays open until a fourth distinct thread reports.
         */
        private void closeConnectionIfDone() {
            if (allPartsStarted() && connection.isConnected()) {
                Logger.info(TAG, "Closing fallback connection");
                connection.disconnect();
            }
        }

        private void recordThread(long threadId) {
            startedThreadIds.add(threadId);
        }

        private boolean allPartsStarted() {
            return startedThreadIds.size() == expectedParts;
        }

        @Override
        public synchronized void onBytesTransferred(long threadId) {
            recordThread(threadId);
            closeConnectionIfDone();
        }

    }

    public HttpDownload(long downloadId, String url, String filePath, int maxParts) {
        super(downloadId, url, filePath);
        this.maxParts = maxParts;
    }

    public HttpDownload(long downloadId, String url, String filePath, int maxParts, Observer o) {
        this(downloadId, url, filePath, maxParts);
        this.addObserver(o);
    }

    // When workers exist, the first worker decides. Before any worker exists, pausing is allowed
    // only if stored parts exist for this id or nothing has been downloaded yet.
    @Override
    public synchronized boolean canPause() {
        if (workers.size() > 0)
            return workers.get(0).supportsRange();
        return DaoFactory.getDownloadPartsDao().containsDownload(getDownloadId()) || getDownloadedBytes() == 0;
    }

    // Runs only for a 200 response whose local file name has no extension; the extension comes
    // from the response MIME type, and nothing changes if there is no type or no known extension
    // for it.
    private void applyResponseFileName(HttpResponse response) throws IOException {
        if (shouldSkipResponse(response)) return;

        // get the file name from response
        String suggestedFilename = null;
        String mimeType = response.getMimeType();

        String extension = null;
        if (mimeType != null) extension = MimeUtils.extensionForMime(mimeType);
        if (extension != null) suggestedFilename = getFilePath() + "." + extension;
        else return;

        // The suggested name is made unique within the same directory; then the existing file is
        // moved there, and the new path is stored through setFilePath.
        suggestedFilename = FileUtils.createUniqueFile(
            FileUtils.getParentPath(suggestedFilename),
            FileUtils.getFileName(suggestedFilename)
        ).getAbsolutePath();
        if (FileUtils.exists(suggestedFilename)) return;

        FileMover mover = new FileMover(new File(getFilePath()), new File(suggestedFilename));
        mover.move();
        setFilePath(suggestedFilename);
    }

    private long sumPartSizes(List<DownloadPart> parts) {
        long totalDone = 0;
        // The sum of the getDownloadedBytes values becomes the already-downloaded byte count passed to
        // resetTo.
        for (DownloadPart part : parts) totalDone += part.getDownloadedBytes();
        return totalDone;
    }

    // A new download has totalDone 0 and passes; only resumed parts require the file to still
    // exist, otherwise error 2001 is raised.
    private void verifyLocalFileExists(long totalDone) throws DownloadException {
        if (totalDone > 0 && !FileUtils.exists(getFilePath())) {
            throw new DownloadException(
                "Local file deleted for an already started download",
                2001
            );
        }
    }

    private void verifyRemoteUnchanged(long storedSize) throws DownloadException {
        // A stored size above zero must equal the current file size, otherwise error 2003. A
        // stored size of zero or less skips the check.
        if (storedSize > 0 && storedSize != getFileSize()) {
            throw new DownloadException("Remote file changed, URL: " + getUrl(), 2003);
        }
    }

    // Only the missing bytes must fit. Example: a 100 MB total with 40 MB reported for the current
    // file needs at least 60 MB free, otherwise ERROR_INSUFFICIENT_SPACE is recorded and the
    // exception aborts the attempt.
    private void checkStorageSpace(long filesize) throws Exception {
        final BigInteger space = StorageSizes.getAvailableBytes(FileUtils.getParentPath(getFilePath()));
        if (space == null) {
            setError(DownloadManager.ERROR_DEVICE_NOT_FOUND);
            throw new Exception("Storage device missing or not mounted");
        }

        if (space.compareTo(BigInteger.valueOf(filesize - FileUtils.getFileSize(getFilePath()))) < 0) {
            setError(DownloadManager.ERROR_INSUFFICIENT_SPACE);
            throw new Exception("No enough space to store file, filesize: " + filesize + ", space: " + space);
        }
    }

    // The size is stored only after the status, length and space checks pass, so a rejected
    // response leaves the stored size unchanged.
    private void prepareFromResponse(HttpResponse response) throws Exception {
        long filesize = validateAndGetLength(response);
        checkStorageSpace(filesize);
        setFileSize(filesize);
    }

    private void resetAll() {
        resetTo(0);
    }

    // Resets the byte counter and speed snapshot to offset and forgets the worker threads without
    // interrupting them.
    private void resetTo(long offset) {
        setDownloadedBytes(offset);
        workers.clear();
    }

    // When resuming, the main response is closed here; createProgressHandler then picks the no-op
    // listener, and the fallback can no longer run.
    private void closeResponseIfResuming(HttpResponse response, long totalDone) {
        if (totalDone > 0) response.disconnect();
    }

    private boolean hasFailedWorker() {
        for (DownloadThread worker : workers) {
            if (worker.hasError()) return true;
        }
        return false;
    }

    // Runs only when PinController.isPinRequired() is true. The name is passed through
    // DefaultDirPaths.encodeIfDefaultDir, and the file is moved unless the target already exists.
    private void renameToFinalName() {
        if (!PinController.isPinRequired()) return;

        String filename = FileUtils.getFileName(getFilePath());
        String folderPath = FileUtils.getParentPath(getFilePath());
        filename = DefaultDirPaths.encodeIfDefaultDir(folderPath, filename);
        File encodedFile = new File(folderPath, filename);

        if (encodedFile.exists()) return;

        FileMover mover = new FileMover(new File(getFilePath()), encodedFile);
        mover.move();
        setFilePath(encodedFile.getAbsolutePath());
    }

    // Never below 8192 bytes: a block size of 4096, or an unknown one, gives 8192, while a block
    // size of 65536 gives 65536.
    private int getBufferSize() {
        final Long blockSize = StorageSizes.getBlockSize(FileUtils.getParentPath(getFilePath()));
        if (blockSize == null || blockSize <= 8192L) return 8192;
        else return blockSize.intValue();
    }

    // A DownloadException carries its own code; a malformed URL maps to 2007, a socket timeout to
    // 2004, and anything else to ERROR_UNKNOWN.
    private int toErrorCode(Exception e) {
        if (e instanceof DownloadException)
            return ((DownloadException) e).getErrorCode();
        else if (e instanceof MalformedURLException)
            return 2007;
        else if (e instanceof SocketTimeoutException)
            return 2004;
        return DownloadManager.ERROR_UNKNOWN;
    }

    // Returns the code of the first failed worker in list order; later failures are not reported.
    private int getFailedWorkerError() {
        for (DownloadThread worker : workers) {
            if (worker.hasError()) return worker.getErrorCodeOrUnknown();
        }
        return DownloadManager.ERROR_UNKNOWN;
    }

    // A 404 gives 2002, any other non-200 status gives ERROR_UNHANDLED_HTTP_CODE, and a 200
    // without Content-Length gives ERROR_HTTP_DATA_ERROR.
    private long validateAndGetLength(HttpResponse response) throws Exception {
        if (response.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new DownloadException("Remote file not found from URL: " + getUrl(), 2002);
        }

        if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new DownloadException(
                "Bad status code received for URL: " + getUrl() + ", code: " + response.getResponseCode(),
                DownloadManager.ERROR_UNHANDLED_HTTP_CODE
            );
        }

        if (!response.hasContentLength()) {
            throw new DownloadException("Can't get ContentLength from URL: " + getUrl(), DownloadManager.ERROR_HTTP_DATA_ERROR);
        }

        return response.getContentLength();
    }

    // Workers are interrupted and joined before the error is recorded; an InterruptedException
    // still maps to ERROR_UNKNOWN, unless the state is already paused or failed.
    private void handleFailure(Exception e) {
        if (e instanceof InterruptedException) {
            Logger.info(TAG, "Interrupting download id: " + getDownloadId() + ", path: " + getFilePath());
        } else {
            Logger.error(TAG, e.getMessage(), e);
        }

        stopWorkers();
        setErrorUnlessPaused(toErrorCode(e));
    }

    // Sends a separate request for bytes 0-0, and only a 206 answer counts as range support. The
    // probe connection is closed in every case, and request errors propagate to the caller.
    private boolean supportsRanges() throws Exception {
        HttpResponse rangeProbe = null;
        try {
            HttpRequest task = new DefaultTask();
            task.setUrlString(getUrl());
            task.setRange(0L, 0L);
            rangeProbe = task.executeAsync();
            rangeProbe.await();
            return rangeProbe.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        } finally {
            if (rangeProbe != null) rangeProbe.disconnect();
        }
    }

    private boolean isUnknownLength(HttpResponse info) throws IOException {
        return info.getResponseCode() == HttpURLConnection.HTTP_OK && !info.hasContentLength();
    }

    // The limit is inclusive: exactly 1,048,576 bytes still counts as small and goes to a single
    // thread.
    private boolean isSmallFile(HttpResponse info) throws IOException {
        return info.getResponseCode() == HttpURLConnection.HTTP_OK && info.hasContentLength()
            && info.getContentLength() <= 1024 * 1024;
    }

    // Stored parts are reused unchanged for a resumed download; new parts are computed only when
    // none exist.
    private List<DownloadPart> createParts() {
        List<DownloadPart> parts = new ArrayList<>(maxParts);

        List<DownloadPart> existing = DaoFactory.getDownloadPartsDao().getByDownloadId(getDownloadId());
        if (existing.size() == 0) {
            Logger.info(TAG, "Making multi part download part");
            // Example: 5,242,880 bytes with maxParts 8 gives ceil(5) = 5 threads and a chunkSize
            // of 1,048,576, so parts start at 0, 1,048,576, and so on up to 4,194,304.
            long threadCount = (getFileSize() + 1024 * 1024 - 1) / (1024 * 1024);
            threadCount = Math.min(threadCount, maxParts);

            long total = Math.min(16 * 1024 * 1024, getFileSize());
            long chunkSize = total / threadCount;
            total = chunkSize * threadCount;

            for (long id = 0, startPos = 0, endPos = (chunkSize - 1); id < threadCount; id++, startPos += chunkSize, endPos += chunkSize) {
                DownloadPart part = new DownloadPart(getDownloadId(), id, startPos, startPos, chunkSize, total, 0);
                parts.add(part);
            }
        } else {
            parts.addAll(existing);
        }
        return parts;
    }

    // The error is recorded only if the fallback could not run at all.
    private void fallbackOrSetError(HttpResponse response, int error) {
        if (!tryFallbackDownload(response)) setError(error);
    }

    // Streams the whole file over the already open response with a single thread
    private boolean tryFallbackDownload(HttpResponse response) {
        // We need the response to be connected
        try {
            if (!response.isConnected()) return false;

            Logger.info(TAG, "Staring fallback download");
            setState(DownloadManager.STATUS_RUNNING);

            // startSingleWorker resets the byte count to 0, so fallback progress is counted again
            // from the start.
            startSingleWorker(response);

            joinWorkers();
            checkWorkersFinished();

            Logger.info(TAG, "Fallback download ending with state: " + getState() + ", errorCode: " + getErrorCode());
            // True means only that the fallback ran; the worker's outcome is in the state that
            // checkWorkersFinished set.
            return true;
        } catch (Exception e) {
            Logger.debug(TAG, "Fallback download failed: " + e.getMessage());
        }
        return false;
    }

    private void handleDataUrl() {
        setState(DownloadManager.STATUS_RUNNING);
        renameToFinalName();
        if (!DataUrls.saveDataUrl(getUrl(), getFilePath())) {
            // A failed save of a URL that is not a data URL gets 2007, while a real data URL that
            // could not be saved gets ERROR_FILE_ERROR.
            if (!DataUrls.isDataUrl(getUrl())) setStateAndError(DownloadManager.STATUS_FAILED, 2007);
            else setStateAndError(DownloadManager.STATUS_FAILED, DownloadManager.ERROR_FILE_ERROR);
        } else {
            setState(DownloadManager.STATUS_SUCCESSFUL);
        }
        notifyDownloadObservers();
    }

    private void runStandardDownload() {
        HttpResponse standardResponse = null;
        try {
            HttpRequest task = new DefaultTask();
            task.setUrlString(getUrl());
            task.setAcceptEncoding("identity"); // Force compression disabled
            standardResponse = task.executeAsync();
            standardResponse.await();

            // The stored size is read before the state changes, for verifyRemoteUnchanged.
            long storedSize = DaoFactory.getDownloadDao().getById(getDownloadId()).getSize();
            // From here on the state is RUNNING, which checkWorkersFinished requires before it
            // marks success.
            setState(DownloadManager.STATUS_RUNNING);

            startDownloadFromResponse(standardResponse, storedSize);
            joinWorkers();

            // A cancelled worker leads to one fallback attempt; otherwise the worker results
            // decide the state.
            if (hasCancelledWorker()) {
                fallbackOrSetError(standardResponse, getFailedWorkerError());
            } else {
                checkWorkersFinished();
            }
        } catch (Exception e) {
            handleFailure(e);
        } finally {
            if (standardResponse != null) standardResponse.disconnect();
        }

        notifyDownloadObservers();
    }

    // After each download attempt we wanna be sure that the download status is coherent with what we did
    private void checkWorkersFinished() {
        // A failed worker takes precedence; otherwise success requires RUNNING and either every
        // byte counted or an unknown size, so a paused or stopped download keeps its state.
        if (hasFailedWorker()) {
            setErrorUnlessPaused(getFailedWorkerError());
        } else if (getState() == DownloadManager.STATUS_RUNNING) {
            if (getDownloadedBytes() == getFileSize() || isFileSizeUnknown()) {
                setState(DownloadManager.STATUS_SUCCESSFUL);
            }
        }
    }

    private boolean shouldSkipResponse(HttpResponse response) throws IOException {
        return response.getResponseCode() != HttpURLConnection.HTTP_OK
            || FileUtils.hasExtension(FileUtils.getFileName(getFilePath()));
    }

    private boolean hasCancelledWorker() {
        for (DownloadThread worker : workers) {
            if (worker.isCancelled()) return true;
        }
        return false;
    }

    // Renaming comes before the size checks, so the space check looks at the final path. Files of
    // unknown length and small files skip prepareFromResponse, so no size is stored and no space
    // is checked for them.
    private void startDownloadFromResponse(HttpResponse standardResponse, long storedSize) throws Exception {
        applyResponseFileName(standardResponse);
        renameToFinalName();
        if (isUnknownLength(standardResponse) || isSmallFile(standardResponse)) {
            startSinglePart(standardResponse);
        } else {
            prepareFromResponse(standardResponse);
            if (supportsRanges()) {
                startMultiPart(standardResponse, storedSize);
            } else {
                startSinglePart(standardResponse);
            }
        }
    }

    // Progress restarts from totalDone, the bytes the stored parts already hold, before the range
    // workers are added.
    private void startPartWorkers(
        List<DownloadPart> parts, long totalDone, ProgressListener handler
    ) throws MalformedURLException {
        resetTo(totalDone);
        // One callback serves all parts, so an error in any part sets the shared cancelled flag
        // for every part.
        BoundCallback task = new BoundCallback();
        for (DownloadPart part : parts) {
            Logger.info(TAG, "Making thread for chunk: " + part.getChunkStart() + ", pos: " + part.getChunkPosition());
            workers.add(new RangeDownloadThread(
                getUrl(), getFilePath(),
                getFileSize(), getBufferSize(), 5L, task, part, handler
            ));
        }
    }

    private void startSingleWorker(HttpResponse response) throws MalformedURLException {
        resetAll();
        workers.add(new SimpleDownloadThread(response, getFilePath(), getFileSize(), getBufferSize(), new BoundCallback()));
    }

    // Both checks run before the response is closed or any worker is created, so a rejected resume
    // leaves the workers list untouched and the exception goes to handleFailure.
    private void startMultiPart(
        HttpResponse response, long storedSize
    ) throws DownloadException, MalformedURLException {
        final List<DownloadPart> parts = createParts();
        final long totalDone = sumPartSizes(parts);
        verifyLocalFileExists(totalDone);
        verifyRemoteUnchanged(storedSize);
        closeResponseIfResuming(response, totalDone);
        ProgressListener handler = createProgressHandler(response, parts.size());
        startPartWorkers(parts, totalDone, handler);
    }

    private void startSinglePart(HttpResponse response) throws MalformedURLException {
        Logger.info(TAG, "Making single part download thread");
        startSingleWorker(response);
    }

    // Interrupts every worker, then waits for all of them; an interruption of this wait is logged
    // and not rethrown.
    private void stopWorkers() {
        try {
            for (Thread worker : workers) worker.interrupt();
            joinWorkers();
        } catch (InterruptedException e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    private void joinWorkers() throws InterruptedException {
        for (Thread worker : workers) worker.join();
    }

    // Package-private. With an open response, a FallbackTracker closes it once every part has
    // reported; otherwise the shared no-op listener is used.
    ProgressListener createProgressHandler(
        HttpResponse response, int numberOfParts
    ) {
        return response.isConnected()
            ? new FallbackTracker(response, numberOfParts)
            : NO_PROGRESS_HANDLER;
    }

    // A state other than STATUS_PENDING, such as one set by stop before the thread ran, only
    // notifies observers.
    @Override
    public void execute() {
        if (getState() != DownloadManager.STATUS_PENDING) {
            notifyDownloadObservers();
            return;
        }

        if (UrlParser.isDataScheme(getUrl())) {
            handleDataUrl();
        } else {
            runStandardDownload();
        }
    }

}
