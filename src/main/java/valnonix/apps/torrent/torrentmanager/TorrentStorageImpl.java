/*
 * Implements the storage interface that TorrentManagerJni hands to the native engine through
 * setTorrentStorage. Scheduling a remove operation first records it in the DAO store and then
 * passes it to the torrent remover. The scheduled list is read back from that store as an array.
 * Both collaborators are fetched once in the constructor.
 */
package valnonix.apps.torrent.torrentmanager;

import app.db.DaoFactory;
import app.db.dao.RemoveOperationDao;

import java.util.List;

import valnonix.apps.torrent.torrentmanager.pojo.TorrentRemoveOperation;
import valnonix.apps.torrent.torrentmanager.storage.TorrentStorage;

public class TorrentStorageImpl implements TorrentStorage {

  private RemoveOperationDao removeOperationStore;
  private TorrentRemover remover;

  public TorrentStorageImpl() {
    removeOperationStore = DaoFactory.getRemoveOperationDao();
    remover = TorrentRemover.getInstance();
  }

  @Override
  public TorrentRemoveOperation[] getScheduledRemoveOperations() {

    List<TorrentRemoveOperation> removeOperations = removeOperationStore.getAll();
    return removeOperations.toArray(new TorrentRemoveOperation[removeOperations.size()]);
  }

  @Override
  public void scheduleRemoveOperation(TorrentRemoveOperation operation) {
     removeOperationStore.add(operation);
     remover.remove(operation);
  }

}
