/*
 * Finds boundaries in path-like text for substring calls. For example, indexOfContent("//a/b") is
 * 2, and indexOfDot("a.tar.gz") is 6, so substring gives "gz". For "readme", indexOfDot is 0 and
 * substring gives the whole text. indexOfSeparatorFrom("a/b/c", 2) is 3.
 */
package app.text;

/**
 * Index lookups used by the URL and file-name helpers. Each result is a valid substring bound for
 * the text it was given.
 */
public class TextSearch {

    /**
     * Index of the first character that is not a '/', or the length when there is none.
     */
    public static int indexOfContent(String text) {
        int i = 0;
        while (i < text.length() && text.charAt(i) == '/') i++;
        return i;
    }

    /**
     * Index just past the last '.', or 0 when the text has no dot.
     */
    public static int indexOfDot(String text) {
        return text.lastIndexOf('.') + 1;
    }

    /**
     * Index of the first '/' at or after from, or the length when none follows.
     */
    public static int indexOfSeparatorFrom(String text, int from) {
        int index = text.indexOf('/', from);
        return index != -1 ? index : text.length();
    }
}
