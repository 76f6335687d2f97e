/*
 * Deletes every file whose name starts with a fixed prefix from the system temp directory, logging
 * any exception instead of throwing.
 */
package app.storage.temp;

import app.log.Logger;

import java.io.File;

public class TempFileCleaner {

    private static final String TAG = TempStorage.class.getSimpleName();

    public static void deleteTempFiles() {
        try {
            // Creating a throwaway temp file is how the temp directory is found; that file carries
            // the same prefix, so the sweep below deletes it too.
            File tempFile = File.createTempFile("MediaDataBox", "dummy");
            File tempDir = tempFile.getParentFile();
            File[] tempFiles = tempDir != null ? tempDir.listFiles(TempFileCleaner::isTempFile) : null;

            if (tempFiles == null) {
                return;
            }

            for (File file : tempFiles) {
                // The result of delete is ignored; files that fail to delete simply remain.
                file.delete();
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Exception while removing temporary files: " + ex.getMessage(), ex);
        }
    }

    private static boolean isTempFile(File file, String name) {
        return name != null && name.startsWith("MediaDataBox");
    }
}
