/*
 * Wraps the native torrent id as an immutable, serializable value that is compared, hashed and
 * printed by that number alone.
 */
package valnonix.apps.torrent.torrentmanager.pojo;

import java.io.Serializable;

/**
 * Wraps the native torrent id; a negative id means the native side refused the torrent.
 */
public class TorrentId implements Serializable {
    private final long nativeTorrentId;

    public TorrentId(long nativeTorrentId) {
        this.nativeTorrentId = nativeTorrentId;
    }

    public long getNativeTorrentId() {
        return nativeTorrentId;
    }

    public boolean isValid() {
        // Zero counts as valid. Only ids below zero fail, such as the -1 a default Torrent
        // carries.
        return nativeTorrentId >= 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TorrentId && ((TorrentId) o).nativeTorrentId == nativeTorrentId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(nativeTorrentId);
    }

    @Override
    public String toString() {
        return String.valueOf(nativeTorrentId);
    }
}
