/*
 * Keeps Android's MediaStore in step with the file system: it asks MediaScannerConnection to index
 * files and deletes MediaStore rows for removed or moved paths. A scan walks each given path with
 * FileTreeWalker and a FileCollector, and runs only when the MediaScanPolicy allows it. Removal
 * deletes the row whose _data equals the path and every row whose _data starts with that path plus
 * a separator. A move scans the new path, then removes the old one. Scanning per directory is
 * switched by creating or deleting its .nomedia file.
 */
package app.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import app.file.FileUtils;
import app.files.FileTreeWalker;
import app.file.visitor.FileVisitor;
import app.file.visitor.NoOpFileVisitor;

import app.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaScanner {
    private static final String TAG = "b";
    /**
     * Shared by all instances; targets the external-volume Files table through its _data column,
     * which holds each entry's absolute path.
     */
    private static MediaQuery fileQuery = new MediaQuery(MediaStore.Files.getContentUri("external"), "_data");
    private static MediaScannerConnection.OnScanCompletedListener scanListener = new ScanCompletionListener();
    private Context context;
    private MediaScanPolicy policy;

    public interface MediaScanPolicy {
        boolean isScanAllowed();
    }

    private static class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // The scanner reports a null uri when the file could not be added, so only successful
            // additions are logged.
            if (uri != null) {
                Logger.verbose(MediaScanner.TAG, "Added to MediaStore: " + path);
            }
        }
    }

    public MediaScanner(Context context, MediaScanPolicy policy) {
        this.context = context;
        this.policy = policy;
    }

    public void removeFileFromMediaStore(File deletedFile) {
        removeFromMediaStore(deletedFile.getAbsolutePath());
    }

    public void scanFile(File addedFile) {
        scanPath(addedFile.getAbsolutePath());
    }

    public void scanPath(String path) {
        scanPaths(new String[]{path});
    }

    public void moveMediaEntry(String fromPath, String toPath) {
        replaceMediaEntry(fromPath, toPath);
    }

    public void moveFile(File fromFile, File toFile) {
        moveMediaEntry(fromFile.getAbsolutePath(), toFile.getAbsolutePath());
    }

    private void replaceMediaEntry(String oldPath, String newPath) {
        // Removal is not gated by the policy, so when scanning is refused the old entries are
        // still deleted and the new path is not indexed.
        scanPath(newPath);
        deleteFromMediaStore(oldPath);
    }

    public void removeFromMediaStore(String path) {
        deleteFromMediaStore(path);
    }

    public void scanPaths(String[] paths) {
        // When the policy refuses, no tree is walked and nothing is sent to the scanner.
        if (this.policy.isScanAllowed()) {
            // Directories are expanded into the files beneath them first; the null MIME type array
            // leaves the scanner to infer each type.
            MediaScannerConnection.scanFile(this.context, collectPaths(paths), null, scanListener);
        }
    }

    private void deleteFromMediaStore(String path) {
        try {
            // The root is refused because its pattern would be "/%", which matches every entry in
            // the table.
            if (path == null || path.isEmpty() || path.equals(FileUtils.SEPARATOR)) {
                Logger.debug(TAG, "removeFromMediaStore - INVALID PATH: " + path);
                return;
            }
            // Both deletes run for every path, so one call clears a file's own row, or a folder's
            // row and all rows beneath it.
            deleteFileEntry(path);
            deleteDirectoryEntries(path);
            Logger.verbose(TAG, "Removed from MediaStore: " + path);
        } catch (Exception e) {
            Logger.error(TAG, "Couldn't remove " + path + " because of exception", e);
        }
    }

    private void deleteFileEntry(String filePath) {
        this.context.getContentResolver().delete(fileQuery.getUri(), fileQuery.getSelection(), new String[]{filePath});
    }

    // Removes every entry below the folder as well.
    private void deleteDirectoryEntries(String folderPath) {
        // The trailing separator keeps siblings out. /a/b becomes the pattern /a/b/%, which does
        // not match /a/bc. The folder's own \, % and _ are escaped, so /a_b/% does not match /aXb/.
        folderPath = ensureTrailingSeparator(folderPath).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        this.context.getContentResolver().delete(fileQuery.getUri(), fileQuery.getLikeSelection(), new String[]{folderPath + "%"});
    }

    private String ensureTrailingSeparator(String folderPath) {
        // For example /a/b becomes /a/b/, while /a/b/ is returned as is.
        if (!folderPath.endsWith(FileUtils.SEPARATOR)) {
            return folderPath + FileUtils.SEPARATOR;
        }
        return folderPath;
    }

    public void setMediaScanning(String directory, boolean enabled) {
        if (enabled) {
            enableMediaScan(directory);
        } else {
            disableMediaScan(directory);
        }
    }

    // A .nomedia file keeps the media scanner out of the directory.
    public void disableMediaScan(String directory) {
        try {
            // createNewFile returns false without error when the marker already exists, so
            // repeated calls change nothing.
            NoMediaFiles.getNoMediaFileForPath(directory).createNewFile();
        } catch (IOException e) {
            Logger.fatal(TAG, "Can't enable media scanning in directory: " + directory, e);
        }
    }

    public void enableMediaScan(String directory) {
        // The boolean from delete is ignored, so a directory without a marker is simply left as it
        // is.
        NoMediaFiles.getNoMediaFileForPath(directory).delete();
    }

    private static class MediaQuery {
        private String likeSelection;
        private String selection;
        private Uri uri;

        /**
         * For column _data this gives "_data=?" and "_data LIKE ? ESCAPE '\'".
         */
        public MediaQuery(Uri uri, String column) {
            this.uri = uri;
            this.selection = column + "=?";
            this.likeSelection = column + " LIKE ? ESCAPE '\\'";
        }

        public Uri getUri() {
            return this.uri;
        }

        public String getSelection() {
            return this.selection;
        }

        public String getLikeSelection() {
            return this.likeSelection;
        }
    }

    /**
     * Only entries passed to visitFile are collected, and visitDirectory adds nothing. A directory
     * holding a .nomedia file gets SKIP_DIRECTORY from visitDirectory.
     */
    private String[] collectPaths(String[] paths) {
        FileCollector collector = new FileCollector();
        int length = paths.length;
        int i = 0;
        while (i < length) {
            // One collector gathers files across all walks, in the order of the given paths; a
            // path given twice, or nested inside another, yields duplicate entries.
            new FileTreeWalker(new File(paths[i]), collector).walk();
            i++;
        }
        return toPathArray(collector.getFiles());
    }

    private String[] toPathArray(List<File> files) {
        String[] paths = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            paths[i] = files.get(i).getAbsolutePath();
        }
        return paths;
    }

    private static class FileCollector extends NoOpFileVisitor {
        private List<File> files = new ArrayList<>();

        private boolean shouldSkipDirectory(File file) {
            // Only a .nomedia directly inside the directory being visited is checked.
            return file.isDirectory() && NoMediaFiles.getNoMediaFile(file).exists();
        }

        @Override
        public FileVisitor.VisitResult visitDirectory(File file) {
            return shouldSkipDirectory(file) ? FileVisitor.VisitResult.SKIP_DIRECTORY : FileVisitor.VisitResult.CONTINUE;
        }

        @Override
        public FileVisitor.VisitResult visitFile(File file) {
            this.files.add(file);
            return FileVisitor.VisitResult.CONTINUE;
        }

        public List<File> getFiles() {
            return this.files;
        }
    }
}
