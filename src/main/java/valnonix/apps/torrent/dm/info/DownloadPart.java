/*
 * Tracks one part of a download. The two ids, chunkSize and nextChunkOffset are set once in the
 * constructor, while chunkPosition, chunkStart and downloadedBytes change through setters as the
 * part advances. copy takes a detached snapshot, and toKeyString renders the identifying pair as
 * text.
 */
package valnonix.apps.torrent.dm.info;

import app.util.ObjectUtils;

/**
 * One part of a multi-part HTTP download, identified by download id and part id. The progress
 * fields can change without changing its identity.
 */
public class DownloadPart {
    /**
     * chunkSize and nextChunkOffset have no setters, so they keep their constructor values for the
     * life of the object.
     */
    private long chunkSize;
    private long chunkPosition;
    private long chunkStart;
    private long downloadId=-1;
    private long partId=-1;
    private long nextChunkOffset;
    private long downloadedBytes;

    public DownloadPart(long downloadId, long partId, long chunkStart, long chunkPosition, long chunkSize, long nextChunkOffset, long downloadedBytes) {
        this.downloadId = downloadId;
        this.partId = partId;
        this.chunkStart = chunkStart;
        this.chunkPosition = chunkPosition;
        this.chunkSize = chunkSize;
        this.nextChunkOffset = nextChunkOffset;
        this.downloadedBytes = downloadedBytes;
    }

    public DownloadPart copy(){
        // All seven fields are primitives, so setter calls on the copy never show through in the
        // original.
        return new DownloadPart(downloadId, partId, chunkStart, chunkPosition, chunkSize, nextChunkOffset, downloadedBytes);
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public long getChunkPosition() {
        return chunkPosition;
    }

    public long getChunkStart() {
        return chunkStart;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public long getPartId() {
        return partId;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getNextChunkOffset() {
        return nextChunkOffset;
    }

    /**
     * Only downloadId and partId count. Chunk position, chunk start and downloaded bytes have
     * setters and stay out of equals and hashCode, so updating progress keeps the part findable in
     * a set.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Compares with getClass, so a subclass instance never equals a DownloadPart.
        if (other == null || DownloadPart.class != other.getClass()) return false;

        // compares only download id and part id
        final DownloadPart item = (DownloadPart) other;
        return ObjectUtils.equalsSafe(Long.valueOf(downloadId), Long.valueOf(item.downloadId)) &&
                ObjectUtils.equalsSafe(Long.valueOf(partId), Long.valueOf(item.partId));
    }

    @Override
    public int hashCode() {
        // Built from the same two ids as equals, so equal parts always land on one hash.
        return ObjectUtils.hashAll(downloadId, partId);
    }

    /**
     * For example, downloadId 3 and partId 7 give "[3, 7p]".
     */
    public String toKeyString() {
        return "[" + downloadId + ", " + partId + "p]";
    }

    public void setChunkPosition(long newChunkPosition) {
        chunkPosition = newChunkPosition;
    }

    public void setChunkStart(long newChunkStart) {
        chunkStart = newChunkStart;
    }

    public void setDownloadedBytes(long newDownloadedBytes) {
        downloadedBytes = newDownloadedBytes;
    }
}
