/*
 * Exposes one torrent's status as read-only fields, keeping the state as the raw native int and
 * converting it to a TorrentState on every query. All the boolean helpers derive from that state
 * and from errorCode. isRunning, for example, needs both a non-paused state and no error, so a
 * default Torrent, paused with errorCode 0, reports not running.
 */
package valnonix.apps.torrent.torrentmanager.pojo;

import valnonix.apps.torrent.torrentmanager.TorrentState;

/**
 * A snapshot of one torrent. The native library fills the fields; a new Torrent() stands for an
 * unknown torrent.
 */
public class Torrent {
    /**
     * Id -1 makes TorrentId.isValid false, so a default Torrent never passes as a real one.
     */
    private TorrentId id = new TorrentId(-1);
    private String name = "";
    private String displayName = "";
    private String savePath = "";
    /**
     * getState maps this through TorrentState.fromNativeCode on every call, so all the helpers
     * below read one conversion.
     */
    private int state = TorrentState.PAUSED.getNativeCode();
    private int errorCategory;
    private int errorCode;
    private int percentProgress;
    private long downloadSpeed;
    private long uploadSpeed;
    private long downloaded;
    private long size;
    private int peers;
    private int totalPeers;
    private int seeds;
    private int totalSeeds;
    private long totalDownloaded;
    private long totalUploaded;

    public TorrentId getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSavePath() {
        return savePath;
    }

    public TorrentState getState() {
        return TorrentState.fromNativeCode(state);
    }

    public TorrentErrorCode getError() {
        return new TorrentErrorCode(errorCategory, errorCode);
    }

    public boolean hasErrorOccured() {
        // Only errorCode is checked. A nonzero category with code 0 still counts as no error.
        return errorCode != 0;
    }

    public boolean isFinished() {
        return getState() == TorrentState.FINISHED;
    }

    public boolean isOnlyUploading() {
        // UPLOAD_MODE counts here but not in isUploading, which is true for SEEDING alone.
        return getState() == TorrentState.SEEDING || getState() == TorrentState.UPLOAD_MODE;
    }

    public boolean isDownloadStartingOrDownloading() {
        // Checking files, allocating and fetching metadata count as starting, alongside
        // DOWNLOADING itself. Every other state returns false.
        switch (getState()) {
            case CHECKING_FILES:
            case ALLOCATING:
            case DOWNLOADING_METADATA:
            case DOWNLOADING:
                return true;
            default:
                return false;
        }
    }

    public boolean isDownloadingMetaData() {
        return getState() == TorrentState.DOWNLOADING_METADATA;
    }

    public int getPercentProgress() {
        return percentProgress;
    }

    public boolean isRunning() {
        // A finished or seeding torrent without an error counts as running, since only PAUSED and
        // an error exclude it.
        return !isPaused() && !hasErrorOccured();
    }

    public boolean isDownloading() {
        return getState() == TorrentState.DOWNLOADING;
    }

    public boolean isUploading() {
        return getState() == TorrentState.SEEDING;
    }

    public boolean isPaused() {
        return getState() == TorrentState.PAUSED;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public long getUploadSpeed() {
        return uploadSpeed;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getSize() {
        return size;
    }

    public int getPeers() {
        return peers;
    }

    public int getTotalPeers() {
        return totalPeers;
    }

    public int getSeeds() {
        return seeds;
    }

    public int getTotalSeeds() {
        return totalSeeds;
    }

    public long getTotalDownloaded() {
        return totalDownloaded;
    }

    public long getTotalUploaded() {
        return totalUploaded;
    }
}
