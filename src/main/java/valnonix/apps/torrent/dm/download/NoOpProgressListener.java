/*
 * Progress listener that ignores every notification; SimpleDownloadThread passes it to its base
 * class.
 */
package valnonix.apps.torrent.dm.download;

public class NoOpProgressListener implements ProgressListener {

  @Override
  public void onBytesTransferred(long threadId) {
  }
}
