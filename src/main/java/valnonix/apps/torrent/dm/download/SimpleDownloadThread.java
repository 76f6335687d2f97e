/*
 * Downloads a response that was opened elsewhere over one connection. The constructor stores the
 * response and starts the thread, and download() copies the body into the file from offset 0
 * through copyStream. Only HTTP 200 is accepted, and range support is reported as false.
 */
package valnonix.apps.torrent.dm.download;

import android.app.DownloadManager;
import app.http.HttpResponse;
import app.log.Logger;
import valnonix.apps.torrent.download.error.DownloadException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class SimpleDownloadThread extends DownloadThread {

  private static final String TAG = SimpleDownloadThread.class.getSimpleName();
  /**
   * Shared by every instance, so reportFirstBytes notifies nobody for this subclass.
   */
  private static final ProgressListener noOpListener = new NoOpProgressListener();

  public SimpleDownloadThread(HttpResponse response, String filePath, long length, int bufferSize, DownloadTask task)
          throws MalformedURLException {
    super(response.getUrl().toExternalForm(), filePath, length, bufferSize, task, noOpListener);
    // Set before start() so the new thread's openStream sees the response.
    setResponse(response);
    start();
  }

  private InputStream openStream() throws DownloadException {
    try {
      final HttpResponse r = getResponse();
      final int code = r.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK) {
        final String message = "Invalid code received for URL: " + getUrl() + ", code: " + code;
        throw new DownloadException(message, DownloadManager.ERROR_UNHANDLED_HTTP_CODE);
      }
      return r.getInputStream();
    } catch (IOException ioe) {
      final String message = "Unable to connect to: " + getUrl();
      // Reuses 2000, the code checkConnection throws for a lost connection.
      throw new DownloadException(message, 2000);
    }
  }

  @Override
  public int getErrorCode() {
    if (getError() instanceof DownloadException) {
      return ((DownloadException) getError()).getErrorCode();
    } else if (getError() instanceof IOException) {
      return DownloadManager.ERROR_FILE_ERROR;
    }
    // Any other stored error reports ERROR_HTTP_DATA_ERROR.
    return DownloadManager.ERROR_HTTP_DATA_ERROR;
  }

  @Override
  public boolean supportsRange() {
    return false;
  }

  @Override
  public void download() {
    RandomAccessFile file = null;
    try {
      // "rw" creates the file if it is missing and does not truncate it. Writing starts at
      // position 0, and bytes past the written length stay as they were.
      file = new RandomAccessFile(getFilePath(), "rw");
      copyStream(openStream(), file, new NoOpReadListener());
    } catch (Exception e) {
      Logger.error(TAG, e.getMessage(), e);
      failWith(e);
    } finally {
      if (file != null) {
        try {
          file.close();
        } catch (IOException e) {
          // ignore
        }
      }
      // Runs on every path, so the response is always disconnected when the worker ends.
      cancelConnection();
    }
  }

}
