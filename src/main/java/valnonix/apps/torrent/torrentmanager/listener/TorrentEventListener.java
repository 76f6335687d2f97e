/*
 * Declares four callbacks keyed by TorrentId: metadata fetch start with its source link, metadata
 * arrival with the resolved name and file path, an error as category and code, and completion.
 */
package valnonix.apps.torrent.torrentmanager.listener;

import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

/**
 * Torrent events, called by the native library inside giveRunSlice on the caller's thread.
 */
public interface TorrentEventListener {
    void onMetaDataDownloadStart(TorrentId torrentId, String torrentUri);

    void onMetaDataReceived(TorrentId torrentId, String resolvedTorrentName, String torrentFilePath);

    void onTorrentError(TorrentId torrentId, int errorCategory, int errorCode);

    void onTorrentFinished(TorrentId torrentId);
}
