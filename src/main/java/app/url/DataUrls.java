/*
 * Reads data: URLs of the form data:[mime][;base64],payload to find their MIME type and extension,
 * and writes their decoded payload to a file path. saveDataUrl checks the form with isDataUrl,
 * splits at the first comma, chooses base64 or raw bytes with isBase64, and hands the result to
 * writeBytesToFile. Any failure is logged and returned as false instead of thrown.
 */
package app.url;

import android.util.Base64;

import app.log.Logger;
import app.mime.MimeUtils;

import java.io.RandomAccessFile;

public class DataUrls {

    private static final String TAG = "b";

    public static String getDataUrlExtension(String dataUrl) {
        String mimeType = getMimeType(dataUrl);
        return MimeUtils.extensionForMime(mimeType);
    }

    public static String getMimeType(String dataUrl) {
        int prefixLength = 0;
        if (dataUrl.startsWith("data:")) {
            prefixLength = 5;
        }
        int semicolon = dataUrl.indexOf(';', prefixLength);
        int comma = dataUrl.indexOf(',', prefixLength);
        // The MIME type ends at whichever of ';' or ',' comes first. For example,
        // "data:image/png;base64,AAA" has the semicolon at 14 and the comma at 21, so the result
        // is substring(5, 14), which is "image/png".
        if (semicolon == -1 || (comma != -1 && comma < semicolon)) semicolon = comma;

        String mime = "text/plain";
        // An empty type, as in "data:,hi" where the comma is at index 5, or a string with no
        // separator keeps the text/plain default.
        if (semicolon != -1 && prefixLength != semicolon)
            mime = dataUrl.substring(prefixLength, semicolon);
        return mime;
    }

    private static boolean isBase64(String dataUrl, int commaIndex) {
        int semicolon = dataUrl.indexOf(";base64");

        boolean base64 = false;
        // Adding 7 to the index points just past ";base64", so the marker only counts if it ends
        // at or before the first comma, that is, inside the header.
        if (semicolon != -1 && semicolon + 7 <= commaIndex) {
            base64 = true;
        }
        return base64;
    }

    public static boolean isDataUrl(String url) {
        return url.startsWith("data:") && url.indexOf(',', 5) != -1;
    }

    public static boolean saveDataUrl(String url, String path) {
        try {
            if (!isDataUrl(url)) return false;

            int firstCommaIndex = url.indexOf(',');
            String dataNoPrefix = url.substring(firstCommaIndex + 1);

            byte[] data;
            if (isBase64(url, firstCommaIndex)) {
                data = Base64.decode(dataNoPrefix, Base64.DEFAULT);
            } else {
                // A non-base64 payload is written as the string's bytes in the platform default
                // charset, without percent-decoding.
                data = dataNoPrefix.getBytes();
            }

            return writeBytesToFile(data, path);
        } catch (Exception ignored) {
            Logger.debug(TAG, "Failed to decode and save data url to file: " + path);
            return false;
        }
    }

    private static boolean writeBytesToFile(byte[] data, String path) {
        try {
            RandomAccessFile f = new RandomAccessFile(path, "rw");
            try {
                // Truncating first stops a longer existing file from keeping stale bytes past the
                // new data.
                f.setLength(0);
                f.write(data);
            } finally {
                f.close();
            }
            return true;
        } catch (Exception e) {
            Logger.debug(TAG, "Failed to save data to file: " + path);
            return false;
        }
    }
}
