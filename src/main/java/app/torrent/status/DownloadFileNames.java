/*
 * Turns download URLs into local file names and extensions. Data URLs get a generic name made
 * unique in the download root; other URLs fall back from the path's file name to the host to the
 * encoded URL. Public entry points catch and log errors and return a fallback instead of throwing.
 */
package app.torrent.status;

import java.io.UnsupportedEncodingException;

import app.file.FileTypes;
import app.file.FileUtils;
import app.log.Logger;
import app.prefs.AppPreferences;
import app.text.TextSearch;
import app.url.DataUrls;
import app.url.UrlCodec;
import app.url.UrlParser;
import app.url.UrlStripper;

public class DownloadFileNames {

    private static final String TAG = "f";

    /**
     * The first non-empty result wins: the path's last name, trimmed and truncated; else the host
     * with dots turned into underscores; else the scheme-less URL, percent-encoded with dots
     * escaped as %2E, so the name contains no dot.
     */
    private static String resolveUrlFileName(String fileUrl) throws UnsupportedEncodingException {

        String decodedUrl = UrlCodec.decode(fileUrl);

        String fileName = UrlParser.getFileName(decodedUrl);
        fileName = trimLeadingSeparator(fileName);

        if (fileName.length() > 0) {
            return FileUtils.truncateName(fileName);
        }

        String host = UrlStripper.getHostWithoutPrefix(decodedUrl);

        if (host.length() > 0) {

            return toSafeFileName(host);
        }

        String schemeLessUrl = UrlParser.stripScheme(decodedUrl);
        String encodedUrl = UrlCodec.encode(schemeLessUrl).replace(FileUtils.DOT, "%2E");

        return FileUtils.truncateName(encodedUrl);
    }

    public static String decodeFileExtension(String fileUrl) {

        try {
            String urlPath = UrlCodec.decode(fileUrl);
            String path = UrlParser.getPath(urlPath);

            return FileUtils.getExtensionWithoutDot(path);

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }

        // Reached only after a failure, so callers get an empty extension rather than an
        // exception.
        return "";
    }

    /**
     * With no extension from the data URL the name is plain "file". Otherwise the category picks
     * the stem, so an image extension e gives image.e and an unrecognised one gives file.e.
     */
    private static String guessNameWithExtension(String uri) {
        String extension = DataUrls.getDataUrlExtension(uri);
        if (extension == null) {
            return "file";
        }
        if (FileTypes.isImage(extension)) {
            return "image." + extension;
        } else if (FileTypes.isVideo(extension)) {
            return "video." + extension;
        } else if (FileTypes.isAudio(extension)) {
            return "audio." + extension;
        } else {
            return "file." + extension;
        }
    }

    public static String resolveFileName(String fileUrl) {

        try {
            return UrlParser.isDataScheme(fileUrl) ?
                    createFileNameInDownloads(fileUrl):
                    resolveUrlFileName(fileUrl);

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }

        // Any failure hands back the input URL itself as the name.
        return fileUrl;
    }

    private static String createFileNameInDownloads(String fileUrl) {
        String name = guessNameWithExtension(fileUrl);
        try {
            java.io.File file = FileUtils.createUniqueFile(AppPreferences.getDownloadDirectoryRoot(), name);
            return file.getName();
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }

        // Used when createUniqueFile fails, so this name may clash with an existing file.
        return name;
    }

    public static boolean isPlayableName(String remoteUrl) {
        try {
            String extension = decodeFileExtension(remoteUrl);
            return FileTypes.isMedia(extension);
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }

        return false;
    }

    private static String trimLeadingSeparator(String fileName) {
        fileName = fileName.trim();
        int firstNotSlashIndex = TextSearch.indexOfContent(fileName.trim());
        return fileName.substring(firstNotSlashIndex);
    }

    private static String toSafeFileName(String unsafeFileName) {
        String fileName = FileUtils.truncateName(unsafeFileName);
        // Each dot becomes an underscore, so x.y.z turns into x_y_z.
        return fileName.replace('.', '_');
    }
}
