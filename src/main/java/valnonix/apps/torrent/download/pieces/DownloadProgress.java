/*
 * Computes a download's progress through a chain of calls. getPercent asks getProgressRatio, which
 * gets a pair of longs from getProgressCounts and narrows it with Percentages.ratio. getPercent
 * then feeds the pair to Percentages.percent. The counts come from DownloadFilesDao when the
 * download has rows in the files table, and from the item itself otherwise.
 */
package valnonix.apps.torrent.download.pieces;

import app.db.DaoFactory;
import app.db.dao.DownloadFilesDao;
import app.util.math.Percentages;
import valnonix.apps.torrent.dm.info.DownloadItem;

/**
 * Helpers for computing the progress of a download item.
 */
public class DownloadProgress {

    /**
     * Returns the percentage computed from the two values.
     */
    public static int percent(long from, long to) {
        return Percentages.percent(from, to);
    }

    /**
     * Returns the progress percentage of the download.
     */
    public static int getPercent(DownloadItem download) {
        // The two values from getProgressRatio are passed to percent in the same order.
        int[] ratio = getProgressRatio(download);
        return percent(ratio[0], ratio[1]);
    }


    /**
     * Returns the progress values of the download as a pair of ints.
     */
    public static int[] getProgressRatio(DownloadItem download) {
        // The pair keeps the order getProgressCounts produced: stored counts, or else downloaded
        // bytes then size.
        long[] counts = getProgressCounts(download);
        return Percentages.ratio(counts[0], counts[1]);
    }

    /**
     * Returns the stored progress counts of the download, or its downloaded bytes and size when
     * none are stored.
     */
    private static long[] getProgressCounts(DownloadItem download) {
        // A download with file rows costs two DAO calls, containsDownload and then
        // getProgressCounts, on every percent computed.
        DownloadFilesDao downloadFilesDao = DaoFactory.getDownloadFilesDao();
        // A download with no entry in the files table falls back to its downloaded bytes and its
        // size, in that order.
        return downloadFilesDao.containsDownload(download.getDownloadId()) ?
                downloadFilesDao.getProgressCounts(download.getDownloadId())
                :
                new long[] {download.getDownloadedBytes(), download.getSize()};
    }
}
