/*
 * Decides whether a file name needs PathCoder's hidden form. That happens only while a PIN is
 * required and the parent folder lies under the download root; otherwise names pass through
 * unchanged. Both public methods behave the same way.
 */
package app.launch;

import app.file.FileUtils;
import app.lock.PathCoder;
import app.prefs.AppPreferences;

import java.io.File;

public class DefaultDirPaths {

    public static String encodeIfDefaultDir(String parentDirectoryPath,
                                            String fileName) {
        return isInDefaultDir(parentDirectoryPath) ? PathCoder.toHiddenName(fileName) : fileName;
    }

    public static String encodeIfDefaultDirName(String parentDirectoryPath,
                                            String fileName) {
        return isInDefaultDir(parentDirectoryPath) ? PathCoder.toHiddenName(fileName) : fileName;
    }


    /**
     * The PIN check runs first, so no File objects are built when no PIN is required.
     */
    private static boolean isInDefaultDir(String directoryPath) {

        return  PinController.isPinRequired() &&
                FileUtils.isChildOf(new File(directoryPath),
                new File(AppPreferences.getDownloadDirectoryRoot()));
    }
}
