/*
 * Converts file names and paths between their plain form and a form that starts with the fixed
 * FILE_PREFIX. toHiddenName and toPlainName add or strip the prefix only when needed, so applying
 * either one twice gives the same result as applying it once. toPlainPath applies the name rule to
 * every segment of a path and joins the segments again.
 */
package app.lock;

import app.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathCoder {

    public static String toPlainName(String str) {
        if (hasPrefix(str))
            return stripPrefix(str);
        return str;
    }

    public static String toHiddenName(String str) {
        if (!hasPrefix(str))
            return addPrefix(str);
        return str;
    }

    public static String toPlainSegment(String str) {
        return toPlainName(str);
    }

    /**
     * Example: "/a/.plc_b/.plc_c" gives the segments "c", "b", "a", collected from the leaf up,
     * and they are joined in reverse as "/a/b/c". A path that doesn't contain the prefix anywhere
     * is returned unchanged.
     */
    public static String toPlainPath(String path) {
        if (!path.contains(FILE_PREFIX))
            return path;

        File file = new File(path);
        List<String> nameSegments = new ArrayList<>(16);
        StringBuilder builder = new StringBuilder(path.length());

        // The loop stops at a segment with an empty name, such as the root of an absolute path, or
        // when there is no parent left.
        while (file != null && file.getName().length() > 0) {
            nameSegments.add(toPlainSegment(file.getName()));
            file = file.getParentFile();
        }
        String separator = FileUtils.SEPARATOR;
        // The leading separator is not a segment, so it is put back here. A relative path stays
        // relative.
        if (path.startsWith(separator))
            builder.append(separator);

        for (int i = nameSegments.size() - 1; i >= 0; --i) {
            builder.append(nameSegments.get(i));
            if (i > 0) {
                builder.append(FileUtils.SEPARATOR);
            }
        }

        return builder.toString();
    }

    private static String addPrefix(String str) {
        return FILE_PREFIX + str;
    }

    /**
     * Callers call this only after hasPrefix is true, so the substring always exists.
     */
    private static String stripPrefix(String str) {
        return str.substring(FILE_PREFIX.length());
    }

    public static boolean hasPrefix(String fileName) {
        return fileName.startsWith(FILE_PREFIX);
    }

    private static final String FILE_PREFIX = ".plc_";
}
