/*
 * Told the worker thread's id when a worker first writes bytes.
 */
package valnonix.apps.torrent.dm.download;

public interface ProgressListener {

  void onBytesTransferred(long threadId);

}
