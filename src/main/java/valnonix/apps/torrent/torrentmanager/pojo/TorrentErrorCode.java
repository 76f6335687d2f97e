/*
 * Pairs an error category with a code as an immutable, serializable value. Three shared constants
 * in the app's category 100 and an errno check back the named tests. equals, hashCode and toString
 * all use both numbers.
 */
package valnonix.apps.torrent.torrentmanager.pojo;

import java.io.Serializable;

/**
 * An error as category and code; the categories are those of TorrentErrorMessages' tables
 * (3 errno, 4 libtorrent, ..., 100 the app's own).
 */
public class TorrentErrorCode implements Serializable {
    private static final int MISC_CATEGORY = 100;
    private static final int ERRNO_CATEGORY = 3;
    /**
     * The errno value for permission denied. isPermissionDeniedError also requires category 3.
     */
    private static final int EACCES = 13;

    public static final TorrentErrorCode connectionDownErrorCode = new TorrentErrorCode(MISC_CATEGORY, 1);
    public static final TorrentErrorCode lowBatteryErrorCode = new TorrentErrorCode(MISC_CATEGORY, 2);
    public static final TorrentErrorCode noStorageAccessErrorCode = new TorrentErrorCode(MISC_CATEGORY, 3);

    private final int errorCategory;
    private final int errorCode;

    public TorrentErrorCode(int errorCategory, int errorCode) {
        this.errorCategory = errorCategory;
        this.errorCode = errorCode;
    }

    public int getErrorCategory() {
        return errorCategory;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isMiscErrorCategory() {
        return errorCategory == MISC_CATEGORY;
    }

    public boolean isConnectionDownError() {
        // A value comparison, so a code built from native numbers matches the constant without
        // being the same object.
        return equals(connectionDownErrorCode);
    }

    public boolean isLowBatteryError() {
        return equals(lowBatteryErrorCode);
    }

    public boolean isNoStorageAccessError() {
        return equals(noStorageAccessErrorCode);
    }

    public boolean isPermissionDeniedError() {
        return errorCategory == ERRNO_CATEGORY && errorCode == EACCES;
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof, so a subclass instance carrying the same two numbers compares equal.
        return o instanceof TorrentErrorCode && ((TorrentErrorCode) o).errorCategory == errorCategory
                && ((TorrentErrorCode) o).errorCode == errorCode;
    }

    @Override
    public int hashCode() {
        // Category 100 with code 2 gives 100002. Codes of 1000 and up can share a hash with the
        // next category, which costs spread but not correctness.
        return errorCategory * 1000 + errorCode;
    }

    @Override
    public String toString() {
        // Category 3 with code 13 prints as "3_13".
        return errorCategory + "_" + errorCode;
    }
}
