/*
 * Couples a hash with its own copy of a path list. The constructor copies, so the caller's list
 * can change afterwards without affecting this object.
 */
package valnonix.apps.torrent.torrentmanager.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Files of a removed torrent (by info hash) still to be deleted.
 */
public class TorrentRemoveOperation {
    private final String hash;
    private final ArrayList<String> filePaths;

    public TorrentRemoveOperation(String hash, List<String> filePaths) {
        this.hash = hash;
        this.filePaths = new ArrayList<>(filePaths);
    }

    public String getHash() {
        return hash;
    }

    public List<String> getFilePaths() {
        // Returns the stored list itself, so a caller's edits change this operation, while copy
        // builds a separate list.
        return filePaths;
    }

    public TorrentRemoveOperation copy() {
        return new TorrentRemoveOperation(hash, filePaths);
    }
}
