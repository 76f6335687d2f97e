package valnonix.apps.torrent.download.pieces;

import app.db.DaoFactory;
import app.db.dao.DownloadFilesDao;
import app.util.math.Percentages;
import valnonix.apps.torrent.dm.info.DownloadItem;

/**
 * Helpers for computing the progress of a download item.
 */
public class PieceRange {

    /**
     * Returns the percentage computed from the two values.
     */
    public static int countPieces(long from, long to) {
        return Percentages.percent(from, to);
    }

    /**
     * Returns the progress percentage of the download.
     */
    public static int getPieceCount(DownloadItem download) {
        // The two values from getPieceRange are passed to countPieces in the same order.
        int[] range = getPieceRange(download);
        return countPieces(range[0], range[1]);
    }


    /**
     * Returns the progress values of the download as a pair of ints.
     */
    public static int[] getPieceRange(DownloadItem download) {
        // The pair keeps the order getRange produced: stored counts first, or else total bytes
        // then timestamp.
        long[] range = getRange(download);
        return Percentages.ratio(range[0], range[1]);
    }

    /**
     * Returns the stored progress counts of the download, or its total bytes and timestamp
     * when none are stored.
     */
    private static long[] getRange(DownloadItem download) {
        DownloadFilesDao downloadFilesDao = DaoFactory.getDownloadFilesDao();
        // A download with no entry in the files table falls back to its total bytes and its
        // timestamp, in that order.
        long[] download_timestamp = downloadFilesDao.containsDownload(download.getDownloadId()) ?
                downloadFilesDao.getProgressCounts(download.getDownloadId())
                :
                new long[] {download.getDownloadedBytes(), download.getSize()};


        return download_timestamp;
    }
}
