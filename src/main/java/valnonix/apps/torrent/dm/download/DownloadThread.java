/*
 * Base worker thread that streams an HTTP response body into a file at background priority.
 * Subclasses implement download() and use copyStream and readChunk, which loop while
 * shouldContinue holds: the thread is not interrupted, the task is not cancelled, and the task
 * status is RUNNING. Each written chunk is added to the task through onBytesRead, and the first
 * chunk notifies the progress listener once. failWith stores an error and tells the task.
 * interrupt() also disconnects the current response, whose field is guarded by the object lock.
 */
package valnonix.apps.torrent.dm.download;

import android.app.DownloadManager;
import android.os.Process;
import app.http.HttpResponse;
import app.log.Logger;
import app.file.FileTypes;
import app.torrent.status.DownloadFileNames;
import valnonix.apps.torrent.download.error.DownloadException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public abstract class DownloadThread extends Thread {

  private static final String TAG = DownloadThread.class.getSimpleName();

  private int bufferSize;
  private boolean gzip;
  private long length;
  private URL url;
  private String filePath;
  private HttpResponse response;

  /**
   * Starts false and is only set by checkInterrupted on this worker's own thread, so the
   * constructing thread keeps its interrupt flag.
   */
  private boolean interrupted = false;
  private boolean firstBytesReported = false;
  /**
   * While cancelled is true, reportFirstBytes stays silent. Once bytes have been reported,
   * cancel() can no longer set it.
   */
  private boolean cancelled = false;

  private Exception error;
  private ProgressListener progressListener;
  private DownloadTask task;

  public DownloadThread(String url, String filePath, long length, int bufferSize,
                        DownloadTask task, ProgressListener progressListener)
          throws MalformedURLException {
    this.url = new URL(url);
    this.filePath = filePath;
    this.length = length;
    this.bufferSize = bufferSize;
    // Decided once from the URL's extension and used for every request this worker makes.
    this.gzip = isCompressible(url);
    this.task = task;
    this.progressListener = progressListener;
  }

  /**
   * Gzip is only requested for files that are neither media nor archives.
   */
  private boolean isCompressible(String url) {
    String extension = DownloadFileNames.decodeFileExtension(url);
    return !FileTypes.isMedia(extension) && !FileTypes.isArchive(extension);
  }

  /**
   * A read result of -1 (a timeout or I/O error in readChunk) or a lost task connection becomes
   * DownloadException 2000. A read of 0 at end of stream returns quietly.
   */
  private void checkConnection(int code) throws Exception {
    if (code == -1) {
      throw new DownloadException("Connection lost: " + getUrl(), 2000);
    }

    if (isConnectionLost()) {
      throw new DownloadException("Connection lost: " + getUrl(), 2000);
    }
  }

  /**
   * Thread.interrupted() clears the thread's flag, so the result is latched here. Once true, it
   * stays true, and later calls no longer query the thread.
   */
  private boolean checkInterrupted() {
    if (!interrupted) {
      interrupted = Thread.interrupted();
    }
    return interrupted;
  }

  protected void failWith(Exception error) {
    this.error = error;
    reportError();
  }

  /**
   * Has no effect once reportFirstBytes has run.
   */
  protected void cancel() {
    if (!firstBytesReported) {
      cancelled = true;
    }
  }

  public boolean isCancelled() {
    return cancelled;
  }

  abstract protected int getErrorCode();

  abstract public boolean supportsRange();

  abstract public void download();

  protected void onBytesRead(long chunkDone) {
    task.addBytes(chunkDone);
    reportFirstBytes();
  }

  protected synchronized void cancelConnection() {
    if (response != null) {
      response.disconnect();
    }
  }

  protected boolean isAborted() {
    return task.isCancelled();
  }

  public boolean hasError() {
    return error != null;
  }

  protected int getBufferSize() {
    return bufferSize;
  }

  protected String getAcceptEncoding() {
    // The q-values prefer gzip and accept identity at half weight.
    return gzip ? "gzip;q=1.0, identity;q=0.5" : "identity";
  }

  protected synchronized HttpResponse getResponse() {
    return response;
  }

  protected int getStatus() {
    return task.getStatus();
  }

  @Override
  public void interrupt() {
    // The flag alone is only seen at the next shouldContinue check, so the open response is
    // disconnected as well.
    super.interrupt();
    cancelConnection();
  }

  /**
   * Uses the subclass code only when an error was stored. Otherwise it returns
   * DownloadManager.ERROR_UNKNOWN.
   */
  public int getErrorCodeOrUnknown() {
    if (hasError()) {
      return getErrorCode();
    }
    return DownloadManager.ERROR_UNKNOWN;
  }

  /**
   * Only 500, 503 and 504 count as retryable.
   */
  protected boolean isRetryableCode(int responseCode) {
    return responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR
            || responseCode == HttpURLConnection.HTTP_UNAVAILABLE
            || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
  }

  protected Exception getError() {
    return error;
  }

  public String getFilePath() {
    return filePath;
  }

  public long getLength() {
    return length;
  }

  public URL getUrl() {
    return url;
  }

  protected boolean isConnectionLost() {
    return task.isConnectionLost();
  }

  @Override
  public void run() {
    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    download();
  }

  protected boolean shouldContinue() {
    // The checks short-circuit in order, so the interrupt flag is consulted before the task is
    // asked anything.
    return !checkInterrupted() && !isAborted() && getStatus() == DownloadManager.STATUS_RUNNING;
  }

  protected void reportFirstBytes() {
    if (!firstBytesReported && !cancelled) {
      progressListener.onBytesTransferred(Thread.currentThread().getId());
      firstBytesReported = true;
    }
  }

  /**
   * Writes each full or partial buffer until readChunk returns 0 or -1, or work should stop.
   * checkConnection then decides whether that end is an error.
   */
  protected void copyStream(InputStream input, RandomAccessFile file, ReadListener listener) throws Exception {
    final byte[] buffer = new byte[getBufferSize()];

    for (; ; ) {
      final int bytesRead = readChunk(input, buffer);
      // A positive read that arrives after work should stop is discarded, not written. Example:
      // readChunk returns 4096, then the task is cancelled; nothing is written, and
      // checkConnection only throws if the connection was lost.
      if (bytesRead <= 0 || !shouldContinue()) {
        checkConnection(bytesRead);
        return;
      }

      file.write(buffer, 0, bytesRead);
      listener.onProgress(bytesRead);

      onBytesRead(bytesRead);
    }
  }

  /**
   * Fills the whole buffer unless the stream ends or work should stop, so a short or 0 count is
   * possible. Example: a buffer of 8192 filled by reads of 5000 and 3192 returns 8192. A timeout
   * or IOException returns -1, dropping any bytes already read into the buffer.
   */
  protected int readChunk(InputStream input, byte[] buffer) {
    try {
      int count = 0;
      while (shouldContinue() && count < buffer.length) {
        int bytesRead = input.read(buffer, count, buffer.length - count);
        // read returns -1 at end of stream; a 0 result also ends the fill.
        if (bytesRead <= 0) {
          break;
        }
        count += bytesRead;
      }
      return count;
    } catch (SocketTimeoutException st) {
      Logger.info(TAG, "Thread: " + Thread.currentThread().getId() + " - read timeout");
    } catch (IOException ioe) {
      Logger.debug(TAG, "Thread: " + Thread.currentThread().getId() + " - " + ioe.getMessage());
    }
    return -1;
  }

  protected void reportError() {
    task.onError();
  }

  /**
   * Synchronized like getResponse and cancelConnection, so interrupt() on another thread sees the
   * latest response.
   */
  protected synchronized void setResponse(HttpResponse response) {
    this.response = response;
  }

  protected interface ReadListener {

    void onProgress(int readBytes);

  }

  /**
   * Used where the caller needs no per-chunk progress beyond what onBytesRead already reports to
   * the task.
   */
  protected static class NoOpReadListener implements ReadListener {
    @Override
    public void onProgress(int chunkDone) {
    }
  }

}
