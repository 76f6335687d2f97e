/*
 * Holds download files in an ArtifactCollection. Its KeyExtractor keys each file by its download
 * id and makes copies through DownloadFile.copy.
 */
package app.db.collection;

import valnonix.apps.torrent.dm.info.DownloadFile;

/**
 * Download files looked up by download id; copies come from DownloadFile.copy.
 */
public class DownloadFileCollection extends ArtifactCollection<DownloadFile> {
    public DownloadFileCollection() {
        super(new KeyExtractor<DownloadFile>() {
            @Override
            public long keyOf(DownloadFile artifact) {
                return artifact.getDownloadId();
            }

            @Override
            public DownloadFile copyOf(DownloadFile artifact) {
                return artifact.copy();
            }
        });
    }

    /**
     * True when a file is held under this download id, which is the same long that keyOf returns.
     */
    public boolean containsId(long downloadId) {
        return containsKey(downloadId);
    }
}
