/*
 * Storage contract for torrent remove operations: one method schedules an operation, the other
 * returns the scheduled ones as an array.
 */
package valnonix.apps.torrent.torrentmanager.storage;

import valnonix.apps.torrent.torrentmanager.pojo.TorrentRemoveOperation;

public interface TorrentStorage {

	public void scheduleRemoveOperation(TorrentRemoveOperation torrentRemoveOperation);

	public TorrentRemoveOperation[] getScheduledRemoveOperations();

}
