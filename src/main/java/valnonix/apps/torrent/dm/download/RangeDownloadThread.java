package valnonix.apps.torrent.dm.download;

import android.app.DownloadManager;
import app.db.DaoFactory;
import app.db.dao.DownloadPartsDao;
import app.task.DefaultTask;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.log.Logger;
import app.torrent.status.ConnectionChecker;
import valnonix.apps.torrent.download.error.DownloadException;
import valnonix.apps.torrent.dm.info.DownloadPart;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

/**
 * Downloads one DownloadPart through HTTP Range requests and starts itself from the constructor.
 */
public class RangeDownloadThread extends DownloadThread {

  private final static String TAG = RangeDownloadThread.class.getSimpleName();

  private DownloadPart part;
  private DbUpdateThrottle slotThrottle;
  private DownloadPartsDao partsDao = DaoFactory.getDownloadPartsDao();
  private long retries;

  public RangeDownloadThread(String url, String filePath, long length, int bufferSize, long retries,
                             DownloadTask task, DownloadPart part, ProgressListener progressListener)
          throws MalformedURLException {
    super(url, filePath, length, bufferSize, task, progressListener);
    this.part = part;
    this.retries = retries;
    // Each throttled update calls updatePart for this part. The number of pending DB writes decides
    // whether an update is skipped.
    this.slotThrottle = new DbUpdateThrottle(describe(), new SlotCallback() {
      @Override
      public void updateSlot() {
        partsDao.updatePart(part);
      }

      @Override
      public boolean isDbOverloaded() {
        return partsDao.hasManyPendingWrites();
      }
    });
    // Called last so that every field is set before run() reads it.
    start();
  }

  /**
   * chunkPosition is the next file offset to write. downloadedBytes grows by the same byte count.
   */
  private void updateProgress(long chunkDone) {
    part.setChunkPosition(part.getChunkPosition() + chunkDone);
    part.setDownloadedBytes(part.getDownloadedBytes() + chunkDone);
    slotThrottle.tryUpdate();
  }

  private boolean isComplete() {
    return part.getChunkStart() >= getLength();
  }

  /**
   * Disconnects any previous response first, so only one response is held at a time.
   */
  private HttpResponse openConnection(long rangeStart, long rangeEnd) throws Exception {
    cancelConnection();

    final HttpRequest request = new DefaultTask();
    request.setUrl(getUrl());
    request.setAcceptEncoding(getAcceptEncoding());
    request.setRangeStart(rangeStart);
    request.setRangeEnd(rangeEnd);

    HttpResponse response = request.executeAsync();
    response.await();

    setResponse(response);

    return response;
  }

  /**
   * end is inclusive and clipped to the file length. Example: chunk start 2000, chunk size 1000,
   * length 2500 gives boundary 2500 and end 2499.
   */
  private long computeEndOffset() {
    long boundary = part.getChunkStart() + part.getChunkSize();
    if (boundary >= getLength()) {
      boundary = getLength();
    }
    return boundary - 1;
  }

  private InputStream openStream(long start, long end) throws Exception {
    // Tries at most retries times, stopping early if work stops or the network is not allowed. A
    // code of -1 retries at once, 5xx waits 5 s, and any other code except 206 cancels with 1002.
    for (int attempt = 0; attempt < retries && shouldContinue() && ConnectionChecker.isNetworkAllowed(); attempt++) {
      try {

        HttpResponse r = openConnection(start, end);

        final int code = r.getResponseCode();
        if (code == -1) {
          Logger.debug(TAG, describe() +
                  " - code == - 1" + (attempt + 1 < retries ? ", retrying" : ""));
        } else if (isRetryableCode(code)) {
          Logger.info(TAG, describe() + " - code == " + code + (attempt + 1 < retries ? ", retrying" : ""));
          sleep(5000L);
        } else {
          if (code != HttpURLConnection.HTTP_PARTIAL) {
            cancel();
            final String message = "Invalid code received: " + code + ", URL: " + getUrl();
            throw new DownloadException(message, DownloadManager.ERROR_UNHANDLED_HTTP_CODE);
          }

          return r.getInputStream();
        }
      } catch (IOException ioe) {
        Logger.info(TAG, describe() + " - unable to connect" + (attempt + 1 < retries ? ", retrying" : ""));
      }
    }

    // When the attempts run out and work should still go on, or the task lost its connection, this
    // fails with 2004. Otherwise it throws InterruptedIOException, which download() treats as a
    // quiet cancel.
    if (shouldContinue() || isConnectionLost()) {
      throw new DownloadException("Unable to connect to: " + getUrl(), 2004);
    } else {
      throw new InterruptedIOException();
    }
  }

  private String describe() {
    return "Download: " + part.toKeyString();
  }

  /**
   * Moves chunkStart past this chunk and sets chunkPosition to match, so the next pass requests
   * the following bytes.
   */
  private void saveProgress() {
    long total = part.getChunkStart() + part.getNextChunkOffset();
    part.setChunkStart(total);
    part.setChunkPosition(total);
    slotThrottle.tryUpdate();
  }

  @Override
  public int getErrorCode() {
    if (getError() instanceof DownloadException) {
      return ((DownloadException) getError()).getErrorCode();
    } else if (getError() instanceof IOException) {
      return DownloadManager.ERROR_FILE_ERROR;
    }
    return DownloadManager.ERROR_CANNOT_RESUME;
  }

  @Override
  public boolean supportsRange() {
    return true;
  }

  @Override
  public void download() {
    RandomAccessFile file = null;
    try {
      partsDao.add(part);

      final byte[] buffer = new byte[getBufferSize()];
      file = new RandomAccessFile(getFilePath(), "rw");

      while (!isComplete() && shouldContinue()) {
        final long start = part.getChunkPosition(), end = computeEndOffset();
        // Seeking puts resumed bytes at their own file offset.
        file.seek(start);

        long position = start;
        InputStream input = openStream(start, end);
        while (shouldContinue()) {
          // end is inclusive, so passing it means the whole requested range has arrived.
          if (position > end) {
            break; // end of range reached for this part
          }

          int bytesRead = readChunk(input, buffer);
          if (bytesRead > 0 && shouldContinue()) {
            file.write(buffer, 0, bytesRead);
            position += bytesRead;
            updateProgress(bytesRead);
            onBytesRead(bytesRead);
          } else if (shouldContinue()) { // lost connection, retry
            Logger.info(TAG, describe() + " - lost connect, reconnecting");
            input = openStream(position, end);
          }
        }

        // Skipped when stopped, so chunkStart does not move past a range that was only partly written.
        if (shouldContinue()) {
          saveProgress();
        }
      }
    } catch (InterruptedIOException ioe) {
      // downloading canceled
    } catch (Exception e) {
      Logger.error(TAG, e.getMessage(), e);
      failWith(e);
    } finally {
      // Always makes one final slot update, ignoring both the throttle and the overload check.
      slotThrottle.recordUpdate();
      if (file != null) {
        try {
          file.close();
        } catch (IOException e) {
          // ignore
        }
      }
      cancelConnection();
    }
  }

}
