/*
 * Recognises torrent links, meaning magnet URIs, http(s) or file URLs ending in "torrent",
 * tracker-style addresses and existing .torrent files, and derives a display name from such links.
 * Both methods swallow exceptions: resolveLink returns "" and isTorrentLink logs the exception and
 * returns false.
 */
package app.torrent.status;

import app.file.FileUtils;
import app.url.UrlParser;
import app.log.Logger;
import valnonix.apps.torrent.torrentmanager.MagnetUri;

public class TorrentLinks {
    private static final String TAG = "j";

    /**
     * The first matching form wins: a magnet URI yields its display name, an http(s) or file URL
     * the base name of its path, and an existing local path its base name. Anything else, or any
     * exception, gives "".
     */
    public static String resolveLink(String str) {
        try {
            if (MagnetUri.isMagnetUri(str))
                return new MagnetUri(str).getDisplayName();

            if (UrlParser.isHttpOrHttps(str))
                return FileUtils.getBaseName(UrlParser.getPath(str));

            if (UrlParser.isFileUrl(str))
                return FileUtils.getBaseName(UrlParser.getPath(str));

            if (FileUtils.exists(str))
                return FileUtils.getBaseName(str);
        } catch (Exception ignored) {
        }

        return "";
    }

    public static boolean isTorrentLink(String str) {
        try {
            if (MagnetUri.isMagnetUri(str))
                return true;

            // The extension is compared exactly, so a URL ending in ".TORRENT" fails here and in
            // the file-URL check.
            if (UrlParser.isHttpOrHttps(str) && UrlParser.getFileExtension(str).equals("torrent"))
                return true;

            if (UrlParser.isFileUrl(str) && UrlParser.getFileExtension(str).equals("torrent"))
                return true;

            if (str.contains("@http://") || str.contains("@udp://")) {
                // links with an embedded tracker address are accepted as they are
            } else if (str.endsWith(".torrent")) {
                // A bare path such as "/sdcard/a.torrent" counts only when that file exists. A
                // missing file returns false.
                if (!FileUtils.exists(str))
                    return false;
            } else {
                return false;
            }

            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Exception while checking for torrent link", e);
        }

        return false;
    }
}
