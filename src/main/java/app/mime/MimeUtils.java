/*
 * Maps between MIME types and file extensions. For streaming playlists and some audio types, fixed
 * overrides are checked before the platform MimeTypeMap. In the other direction, an extension the
 * platform doesn't know falls back to a wildcard MIME for its file category, or null.
 */
package app.mime;

import android.webkit.MimeTypeMap;

import app.file.FileTypes;

public class MimeUtils {

    public static String extensionForMime(String mime) {

        // mime must be non-null; these are exact, case-sensitive matches checked before the
        // platform table, so for example audio/mp4 yields m4a.
        if (mime.equals("application/x-mpegURL")) {
            return "m3u8";
        }
        if (mime.equals("application/vnd.apple.mpegurl")) { // for m3u8
            return "m3u8";
        }
        if (mime.equals("application/dash+xml")) { // for mpd
            return "mpd";
        }
        if (mime.equals("audio/mp4")) {
            return "m4a";
        }
        if (mime.equals("audio/webm")) {
            return "weba";
        }
        if (mime.equals("audio/vorbis")) {
            return "weba";
        }

        // May return null when the platform has no mapping.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
    }

    /**
     * Categories not listed in the switch fall through to null.
     */
    private static String categoryMime(String extension) {
        switch (FileTypes.getFileType(extension)) {
            case AUDIO:
                return "audio/*";
            case IMAGE:
                return "image/*";
            case VIDEO:
                return "video/*";
            case APPLICATION:
            case ARCHIVE:
                return "application/*";
            case DOCUMENT:
                return "application/*";
            case TORRENT:
                return "application/x-bittorrent";
        }

        return null;
    }

    public static String mimeFromExtension(String extension) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime != null ? mime : categoryMime(extension);
    }

}
