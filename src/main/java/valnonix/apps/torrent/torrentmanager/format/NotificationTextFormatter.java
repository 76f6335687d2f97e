/*
 * Delegates a torrent's whole error text to TorrentStatusText.getErrorText and adds nothing of its
 * own.
 */
package valnonix.apps.torrent.torrentmanager.format;

import app.torrent.status.TorrentStatusText;
import valnonix.apps.torrent.torrentmanager.pojo.Torrent;

/**
 * Text of a torrent's error notification.
 */
public class NotificationTextFormatter {
    public static String format(Torrent torrent) {
        return TorrentStatusText.getErrorText(torrent);
    }
}
