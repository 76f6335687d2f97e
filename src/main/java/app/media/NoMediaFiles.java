/*
 * Builds the .nomedia marker path for a directory given as a String or a File, and tells whether a
 * path's last component is such a marker.
 */
package app.media;

import app.file.FileUtils;

import java.io.File;

public class NoMediaFiles {
    public static File getNoMediaFileForPath(String directory) {
        return new File(directory, ".nomedia");
    }

    public static File getNoMediaFile(File directory) {
        return new File(directory, ".nomedia");
    }

    public static boolean isNoMediaPath(String path) {
        return FileUtils.getFileName(path).equals(".nomedia");
    }
}
