/*
 * Holds download parts in an ArtifactCollection. Its KeyExtractor keys each part by its download
 * id and hands back DownloadPart.copy when a copy is needed.
 */
package app.db.collection;

import valnonix.apps.torrent.dm.info.DownloadPart;

/**
 * Parts keyed by getDownloadId, the value DownloadPartMapper writes as the id column.
 */
public class DownloadPartCollection extends ArtifactCollection<DownloadPart> {
    public DownloadPartCollection() {
        super(new KeyExtractor<DownloadPart>() {
            @Override
            public long keyOf(DownloadPart artifact) {
                return artifact.getDownloadId();
            }

            @Override
            public DownloadPart copyOf(DownloadPart artifact) {
                return artifact.copy();
            }
        });
    }

    /**
     * Looks up by the same download id that keyOf returns for each part.
     */
    public boolean containsId(long downloadId) {
        return containsKey(downloadId);
    }
}
