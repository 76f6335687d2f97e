/*
 * Orders download items by downloaded bytes, largest first, turning the long difference into a
 * valid int comparison result.
 */
package valnonix.apps.torrent.dm.info.comparator;

import valnonix.apps.torrent.dm.info.DownloadItem;

import java.util.Comparator;

/**
 * Items with equal byte counts compare as 0, so a stable sort such as List.sort keeps their input
 * order.
 */
public class DownloadedBytesComparator implements Comparator<DownloadItem> {
    @Override
    public int compare(DownloadItem lhs, DownloadItem rhs) {
        long lhsBytes = lhs.getDownloadedBytes();
        long rhsBytes = rhs.getDownloadedBytes();
        // Sorts in descending order of downloaded bytes. The long difference is clamped so it fits
        // an int with its sign kept. For example, 0 against 3,000,000,000 gives Integer.MAX_VALUE,
        // so the larger item comes first.
        long diff = rhsBytes - lhsBytes; // biggest item first
        // Without the clamp, casting 3,000,000,000 to int gives -1,294,967,296, which would put
        // the smaller item first.
        if (diff > Integer.MAX_VALUE){
            return Integer.MAX_VALUE;
        } else if (diff < Integer.MIN_VALUE){
            return Integer.MIN_VALUE;
        }
        return (int) (diff);
    }
}
