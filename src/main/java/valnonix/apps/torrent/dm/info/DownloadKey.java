package valnonix.apps.torrent.dm.info;

import app.file.FileUtils;
import app.util.ObjectUtils;

/**
 * Identifies one file inside one download. Both ids default to -1.
 */
public class DownloadKey {
    private long downloadId = -1;
    private long fileIndex = -1;

    private String name;
    private String title;
    private long size;
    private long offset;
    private boolean complete;
    private boolean active;

    public DownloadKey(long downloadId, long fileIndex,
                       String title, String fileName,
                       long size, long offset,
                       boolean complete, boolean active) {
        this.downloadId = downloadId;
        this.fileIndex = fileIndex;
        this.title = title;
        this.size = size;
        this.offset = offset;
        this.complete = complete;
        this.active = active;
        setName(fileName);
    }

    private void setName(String name) {
        this.name = FileUtils.getFileName(name);
    }

    public DownloadKey copy() {
        return new DownloadKey(downloadId, fileIndex, title, name, size, offset, complete, active);
    }

    public long getDownloadId() {
        return downloadId;
    }

    public long getSize() {
        return size;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Only downloadId and fileIndex count. Size, name and flags may differ between equal keys.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || DownloadKey.class != other.getClass()) return false;

        // compares only file index and id
        final DownloadKey item = (DownloadKey) other;
        return ObjectUtils.equalsSafe(Long.valueOf(downloadId), Long.valueOf(item.downloadId)) &&
                ObjectUtils.equalsSafe(Long.valueOf(fileIndex), Long.valueOf(item.fileIndex));
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(downloadId, fileIndex);
    }
}
