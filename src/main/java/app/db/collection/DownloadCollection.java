package app.db.collection;

import valnonix.apps.torrent.dm.info.DownloadKey;

/**
 * Download keys looked up by download id; copies come from DownloadKey.copy.
 */
public class DownloadCollection extends ArtifactCollection<DownloadKey> {
    public DownloadCollection() {
        super(new KeyExtractor<DownloadKey>() {
            @Override
            public long keyOf(DownloadKey artifact) {
                return artifact.getDownloadId();
            }

            @Override
            public DownloadKey copyOf(DownloadKey artifact) {
                return artifact.copy();
            }
        });
    }

    public boolean containsId(long downloadId) {
        return containsKey(downloadId);
    }
}
