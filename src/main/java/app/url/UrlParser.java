/*
 * Extracts the path, file name, extension, host, port and scheme from URL strings and tests which
 * scheme a URL uses. Most methods parse with java.net.URL and return an empty string when it
 * throws. getScheme instead falls back to prefix checks and a split at the first colon, so schemes
 * that URL rejects can still be named. The isHttpUrl, isHttpsUrl and isFileUrl checks need both a
 * literal prefix and a matching parsed scheme.
 */
package app.url;

import java.net.MalformedURLException;
import java.net.URL;

import app.file.FileUtils;
import app.text.TextSearch;

//--------------------------------------------------------------
// URL parsing helpers -------------------------------

public class UrlParser {

    public static String getFileExtension(String uri) {
        String path = FileUtils.getExtensionWithoutDot(getPath(uri));
        int length = path.length();

        if (length == 0) return "";

        // take the part from the dot up to the following separator
        int extensionDot = TextSearch.indexOfDot(path);
        int slashAfterExtension = -1;
        if (extensionDot != -1) {
            slashAfterExtension = TextSearch.indexOfSeparatorFrom(path, extensionDot + 1);
        }

        String result = "";
        if (extensionDot != -1) result = path.substring(extensionDot, slashAfterExtension);
        return result;
    }

    public static String getFileName(String url) {
        return FileUtils.getFileName(getPath(url));
    }

    // returns the path name, without host
    public static String getPath(String url) {
        try {
            URL u = new URL(url);
            return u.getPath();
        } catch (MalformedURLException e) {
            // A malformed URL, including one whose protocol java.net.URL has no handler for, gives
            // an empty string.
            return "";
        }
    }

    // returns the host name
    public static String getHost(String url) {
        try {
            URL u = new URL(url);
            return u.getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    // returns the host name and port, port is omitted if not specified
    public static String getHostAndPort(URL u) {
        String host = u.getHost();
        int port = u.getPort();
        String portString = "";
        if (port != -1) portString = ":" + port;
        return host + portString;
    }

    public static String getScheme(String url) {
        try {
            URL u = new URL(url);
            if (u.getProtocol() != null) {
                return u.getProtocol();
            }
        } catch (MalformedURLException e) {
            // ignore exception, keep going
        }
        // The prefix checks are reached only when URL parsing throws or returns no protocol.
        if (url.startsWith("about:")) {
            return "about";
        }
        if (url.startsWith("data:")) {
            return "data";
        }
        if (url.startsWith("blob:")) {
            return "blob";
        }
        if (url.startsWith("market://")) {
            return "market";
        }
        int colon = url.indexOf(':');
        if (colon != -1 && !url.startsWith("://", colon)) {
            return url.substring(0, colon);
        }
        return null;
    }

    public static boolean isHttpOrHttps(String url) {
        return isHttpUrl(url) || isHttpsUrl(url);
    }

    public static boolean isDataScheme(String url) {
        return url.startsWith("data:");
    }

    public static boolean isFileUrl(String url) {
        if (!url.startsWith("file://")) return false;
        // The cheap prefix test turns most strings away before getScheme parses them; getScheme
        // then confirms that the scheme is exactly "file".
        String scheme = getScheme(url);
        return scheme != null && scheme.equals("file");
    }

    public static boolean isHttpUrl(String url) {
        if (!url.startsWith("http://")) return false;
        String scheme = getScheme(url);
        return scheme != null && scheme.equals("http");
    }

    public static boolean isHttpsUrl(String url) {
        if (!url.startsWith("https://")) return false;
        String scheme = getScheme(url);
        return scheme != null && scheme.equals("https");
    }

    public static boolean isMarketUrl(String url) {
        return url.startsWith("market://");
    }

    public static String stripScheme(String url) {
        int schemeColon = url.indexOf("://");
        int colon = -1;
        if (schemeColon != -1) colon = schemeColon + 3;

        if (colon == -1) {
            int colonIndex = url.indexOf(':');
            if (colonIndex != -1) colon = colonIndex + 1;
        }

        // With no colon at all, the whole string is returned, and "mailto:x" becomes "x".
        if (colon == -1) colon = 0;

        return url.substring(colon);
    }
}
