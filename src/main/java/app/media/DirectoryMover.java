/*
 * Moves the contents of one directory into another through a FileTransferManager, deletes the
 * source directory, then brings the MediaStore in line through MediaScanner. When the two path
 * strings are equal, nothing is moved and no entries are removed; only the optional scan of the
 * destination runs.
 */
package app.media;

import android.content.Context;

import app.file.FileUtils;
import app.ui.labels.ResourceLabels;
import app.file.transfer.FileOperationListener;
import app.file.transfer.FileTransferManager;

import java.io.File;

public class DirectoryMover {
    private Context context;
    private MediaScanner scanner;

    public DirectoryMover(Context context, MediaScanner scanner) {
        this.context = context;
        this.scanner = scanner;
    }

    /**
     * The move comes first, then the MediaStore update.
     */
    public void moveDirectory(String sourcePath, String destPath, boolean enabledMediaScan) {
        moveContents(sourcePath, destPath);
        updateMediaStore(sourcePath, destPath, enabledMediaScan);
    }

    private void moveContents(String sourcePath, String destPath) {
        // Plain string comparison, so /a/b and /a/b/ count as different and the move goes ahead.
        if (sourcePath.equals(destPath)) {
            return;
        }
        FileOperationListener moveOperation = new FileTransferManager(new ResourceLabels(this.context));
        // The destination and any missing parents are created before the transfer writes into it.
        new File(destPath).mkdirs();
        moveOperation.setFiles(FileUtils.listFiles(sourcePath));
        moveOperation.process(new File(destPath));
        deleteDirectory(sourcePath);
    }

    private void deleteDirectory(String path) {
        // File.delete removes a directory only if it is empty, so the source stays when anything
        // was left behind.
        new File(path).delete();
    }

    private void updateMediaStore(String sourcePath, String destPath, boolean enabledMediaScan) {
        // Scanning the destination is optional, but the source's MediaStore entries are always
        // removed, unless the source is the destination itself.
        if (enabledMediaScan) {
            this.scanner.scanPath(destPath);
        }
        if (!sourcePath.equals(destPath)) {
            this.scanner.removeFromMediaStore(sourcePath);
        }
    }
}
