/*
 * Immutable pair of a torrent id and its source link. copy builds a new holder around the same two
 * objects, which suffices because neither TorrentId nor String can change.
 */
package valnonix.apps.torrent.torrentmanager.pojo;

/**
 * A torrent whose metadata is still being downloaded, with the link it was added from.
 */
public class UnresolvedTorrentMetaData {
    private final TorrentId torrentId;
    private final String torrentUri;

    public UnresolvedTorrentMetaData(TorrentId torrentId, String torrentUri) {
        this.torrentId = torrentId;
        this.torrentUri = torrentUri;
    }

    public TorrentId getTorrentId() {
        return torrentId;
    }

    public String getTorrentUri() {
        return torrentUri;
    }

    public UnresolvedTorrentMetaData copy() {
        return new UnresolvedTorrentMetaData(torrentId, torrentUri);
    }
}
