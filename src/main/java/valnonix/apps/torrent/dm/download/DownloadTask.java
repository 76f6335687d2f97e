/*
 * Task state that a download worker polls, and that it reports bytes and errors to.
 */
package valnonix.apps.torrent.dm.download;

public interface DownloadTask {

  void addBytes(long count);

  boolean isCancelled();

  boolean isConnectionLost();

  int getStatus();

  void onError();

}
