package app.url;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//--------------------------------------------------------------
// Url stripping ------------------------------------------

public class UrlStripper {

    private static final List<String> SUBDOMAIN_PREFIXES = new ArrayList<>(Arrays.asList(
        "www.", "w3.", "m."
    ));

    private static boolean startsWithPrefixAt(String s, int index) {
        for (String prefix : SUBDOMAIN_PREFIXES) {
            if (s.startsWith(prefix, index)) return true;
        }
        return false;
    }

    // returns the host without leading "www.", "w3." or "m." prefixes
    public static String getHostWithoutPrefix(String url) {
        // A malformed URL gives an empty host, which stripPrefixes returns unchanged.
        String host = UrlParser.getHost(url);
        return stripPrefixes(host);
    }

    public static String stripPrefixes(String host) {
        int index = 0;
        while (startsWithPrefixAt(host, index)) {
            // Every prefix ends with a dot, so this finds that prefix's own dot, and index moves
            // just past it; in the example, the index goes from 0 to 4 to 6.
            int i = host.indexOf('.', index) + 1;
            index = i;
        }
        return host.substring(index);
    }
}
