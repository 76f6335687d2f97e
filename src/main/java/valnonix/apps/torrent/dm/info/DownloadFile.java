/*
 * Holds one file row of a download as plain values. The constructor stores every field and runs
 * the name through FileUtils.getFileName. copy rebuilds an equal instance from the stored fields.
 * equals and hashCode rest only on downloadId and fileIndex, so instances can key sets and maps
 * while their byte counts and flags differ.
 */
package valnonix.apps.torrent.dm.info;

import app.file.FileUtils;
import app.util.ObjectUtils;

/**
 * One file inside one download, as stored in the download_files table. Both ids default to -1.
 */
public class DownloadFile {
    private long downloadId = -1;
    private long fileIndex = -1;

    private String name;
    private String url;
    private long downloadedBytes;
    private long size;
    private boolean resumeAllowed;
    private boolean finished;

    public DownloadFile(long downloadId, long fileIndex,
                       String url, String fileName,
                       long downloadedBytes, long size,
                       boolean resumeAllowed, boolean finished) {
        this.downloadId = downloadId;
        this.fileIndex = fileIndex;
        this.url = url;
        this.downloadedBytes = downloadedBytes;
        this.size = size;
        this.resumeAllowed = resumeAllowed;
        this.finished = finished;
        // setName runs last. copy passes the already processed name back in, so a copied name goes
        // through FileUtils.getFileName a second time.
        setName(fileName);
    }

    private void setName(String name) {
        this.name = FileUtils.getFileName(name);
    }

    public DownloadFile copy() {
        return new DownloadFile(downloadId, fileIndex, url, name, downloadedBytes, size, resumeAllowed, finished);
    }

    public long getDownloadId() {
        return downloadId;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isResumeAllowed() {
        return resumeAllowed;
    }

    /**
     * Only downloadId and fileIndex count. Byte counts, name and flags may differ between equal files.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Compares with getClass rather than instanceof, so a subclass instance never equals a
        // plain DownloadFile.
        if (other == null || DownloadFile.class != other.getClass()) return false;

        // compares only file index and id
        final DownloadFile item = (DownloadFile) other;
        return ObjectUtils.equalsSafe(Long.valueOf(downloadId), Long.valueOf(item.downloadId)) &&
                ObjectUtils.equalsSafe(Long.valueOf(fileIndex), Long.valueOf(item.fileIndex));
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal files always share a hash.
        return ObjectUtils.hashAll(downloadId, fileIndex);
    }
}
