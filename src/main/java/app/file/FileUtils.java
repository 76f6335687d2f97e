/*
 * String helpers that split paths on the platform separator, plus thin java.io.File wrappers.
 * getFileName underlies getExtension, getBaseName, hasExtension and isHidden, which all inspect
 * the text after the last separator; a dot at index 0, as in ".profile", never counts as an
 * extension dot. getPathAfterParent compares canonical paths with a trailing separator added, and
 * isChildOf reuses it. createUniqueFile probes numbered names until one does not exist.
 */
package app.file;

import app.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    /**
     * Used as the log tag in getPathAfterParent.
     */
    private static final String TAG = "c";

    public static final String SEPARATOR = System.getProperty("file.separator");
    public static final String DOT = Character.toString('.');


    public static boolean exists(String pathname) {
        File file = new File(pathname);
        return file.exists();
    }

    /**
     * Keeps the dot: "a/b/report.tar.gz" gives name "report.tar.gz", last dot at 10, result ".gz";
     * ".profile" (dot at 0) and "name" both give "".
     */
    public static String getExtension(String path) {
        int pos;
        String filename = getFileName(path);
        pos = filename.lastIndexOf('.');
        return (pos > 0) ? filename.substring(pos) : "";
    }

    public static String getExtensionWithoutDot(String path) {
        String extension = getExtension(path);
        // Strips the one-character dot, so ".gz" becomes "gz", the dotless form FileTypes expects.
        return extension.length() > 0 ? extension.substring(DOT.length()) : "";
    }

    public static String addTrailingSeparator(String path) {
        return path.endsWith(SEPARATOR) ? path : (path + SEPARATOR);
    }

    public static List<File> listFiles(File dir) {
        File[] files = dir.listFiles();
        // File.listFiles returns null for a non-directory or on I/O error; that becomes an empty
        // list. The non-empty case is a fixed-size Arrays.asList view, so callers must not add or
        // remove.
        return files == null ? new ArrayList<File>() : Arrays.asList(files);
    }

    public static List<File> listFiles(String path) {
        File dir = new File(path);
        return listFiles(dir);
    }

    public static String getFileName(String path) {
        int index;
        String separator = SEPARATOR;
        // A path ending in the separator, such as "a/b/", yields an empty name.
        if ((index = path.lastIndexOf(separator)) != -1) {
            return path.substring(index + separator.length());
        }
        return path;
    }

    public static String getBaseName(String path) {
        String filename = getFileName(path);
        int pos = filename.lastIndexOf('.');
        return pos > 0 ? filename.substring(0, pos) : filename;
    }

    public static String getParentPath(File path) {
        return getParentPath(path.getAbsolutePath());
    }

    /**
     * A trailing separator is skipped by searching before it: "/a/b/" has length 5, searched from
     * index 3, finds index 2 and returns "/a". "/a" finds index 0, and a bare "a" finds none; both
     * return the separator.
     */
    public static String getParentPath(String path) {
        int index;
        String separator = SEPARATOR;
        int pathLength = path.length();
        if (path.endsWith(separator)) {
            pathLength -= separator.length();
        }
        if ((index = path.lastIndexOf(separator, pathLength - 1)) > 0) {
            return path.substring(0, index);
        } else {
            return separator;
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks, and the added trailing separator stops
     * "/data/app2" from counting as under "/data/app". "/a/b/c" under "/a" gives "b/c"; equal
     * paths give "", so isChildOf treats a directory as its own child. Returns null when not under
     * the parent or after a logged IOException.
     */
    public static String getPathAfterParent(File absoluteElement,
                                            File possibleAbsoluteParent) {
        String result = null;
        String elementPath, parentPath;
        try {
            elementPath = FileUtils.addTrailingSeparator(absoluteElement
                .getCanonicalFile().getPath());
            parentPath = FileUtils.addTrailingSeparator(possibleAbsoluteParent
                .getCanonicalFile().getPath());

            if (elementPath.startsWith(parentPath)) {
                result = FileUtils.removeTrailingSeparator(elementPath
                    .substring(parentPath.length()));
            }
        } catch (IOException e) {
            Logger.error(TAG, "Exception in getPathAfterParent", e);
        }
        return result;
    }

    public static boolean hasExtension(String path) {
        return getFileName(path).lastIndexOf('.') > 0;
    }

    /**
     * Missing paths count as empty, regular files do not, and a null listing (I/O error) also
     * counts as empty.
     */
    public static boolean isEmptyDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        String[] list = dir.list();

        if (list == null || list.length == 0) {
            return true;
        }
        return false;
    }

    public static boolean isHidden(String path) {
        String filename = getFileName(path);
        return filename.startsWith(".");
    }

    public static boolean isChildOf(File child, File parent) {
        String childPath = getPathAfterParent(child, parent);
        return (childPath != null);
    }

    public static boolean isSeparator(String path) {
        return path.equals(SEPARATOR);
    }

    /**
     * Only checks existence and creates nothing. If "photo.jpg" is taken it tries "photo_1.jpg",
     * "photo_2.jpg" and so on through 1024, then throws. For ".env" there is no extension, so
     * candidates are ".env_1" onward.
     */
    public static File createUniqueFile(String path, String filename)
        throws IOException {
        final File result = new File(path, filename);
        if (!result.exists()) {
            return result;
        }
        int MAX_TRIES = 1024;
        String base = getBaseName(filename);
        String extension = hasExtension(filename) ? getExtension(filename) : "";
        for (int i = 1; i <= MAX_TRIES; i++) {
            String candidateName = String.format("%s_%d%s", base, i, extension);
            File candidate = new File(path, candidateName);
            if (!candidate.exists()) {
                return candidate;
            }
        }
        throw new IOException("Unable to create unique filename for: "
            + new File(path, filename));
    }

    public static String removeTrailingSeparator(String str) {
        int length;
        String separator = SEPARATOR;
        // The length check leaves a bare separator intact instead of returning an empty string.
        if (str.endsWith(separator) && (length = str.length()) > separator.length()) {
            return str.substring(0, length - separator.length());
        }
        return str;
    }

    public static String removeLeadingSeparator(String str) {
        int length;
        String separator = SEPARATOR;
        // Same guard: a lone separator is returned unchanged.
        if (str.startsWith(separator) && (length = str.length()) > separator.length()) {
            return str.substring(separator.length());
        }
        return str;
    }

    public static void rename(File file, File newFile) throws IOException {
        // renameTo signals failure by returning false; it is turned into an IOException that
        // carries no cause.
        boolean result = file.renameTo(newFile);
        if (!result) {
            throw new IOException("Can't rename, unknown file error");
        }
    }

    public static long getFileSize(String path) {
        File file = new File(path);
        // A missing file reports 0, the same as an empty file.
        return file.exists() ? file.length() : 0;
    }

    /**
     * Cuts to the first 250 UTF-16 chars, not bytes; the cut can drop the extension.
     */
    public static String truncateName(String name) {
        int MAX = 250;
        return name.length() > MAX ? name.substring(0, MAX) : name;
    }


}
