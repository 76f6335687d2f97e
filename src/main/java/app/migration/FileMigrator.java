/*
 * Moves a document tree into a local folder. A TreeWalker drives MigrationVisitor, which mirrors
 * each directory under the target, streams each file through one shared temp file, deletes the
 * source entry and renames the temp file into place. migrate creates the target folder and picks
 * the temp file before the walk, and removes the temp file afterwards. Progress goes to a
 * MigrationListener for each file, and a failure surfaces as an exception after being logged.
 */
package app.migration;

import android.content.ContentResolver;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import app.core.ResourceUtils;
import app.io.StreamUtils;
import app.log.Logger;
import app.media.NoMediaFiles;
import app.walk.TreeWalker;
import app.walk.WalkException;
import app.walk.visitor.DefaultVisitor;
import app.walk.visitor.Visitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import valnonix.apps.torrent.R;

public class FileMigrator {

    private static final String logTag = "b";

    private ContentResolver contentResolver;
    private DocumentFile sourceDocument;
    private File targetDir;
    /**
     * Set when the source document matches the target path; source directories are then kept and
     * only files are deleted.
     */
    private boolean sameRoot;
    private MigrationListener listener;

    /**
     * Reused for every file copy, and cleared only by a failed rename.
     */
    private File tempFile;

    private class MigrationVisitor extends DefaultVisitor {

        /**
         * Local folder matching the directory the walk is currently inside; it moves down in
         * visitDirectory and back up in visitDirectoryPost.
         */
        private File currentDir;

        public MigrationVisitor(File currentDir) {
            this.currentDir = currentDir;
            this.currentDir.mkdir();
        }

        private boolean shouldDeleteSource(DocumentFile documentFile) {
            return !sameRoot || !documentFile.isDirectory();
        }

        /**
         * Deletes through DocumentsContract, and a FileNotFoundException from the delete is
         * ignored.
         */
        private void deleteSource(DocumentFile documentFile) {
            try {
                if (shouldDeleteSource(documentFile)) {
                    DocumentsContract.deleteDocument(contentResolver, documentFile.getUri());
                }
            } catch (FileNotFoundException e) {
            }
        }

        /**
         * The walk's root maps to targetDir itself, so it gets no subfolder.
         */
        private boolean isNotRootDocument(DocumentFile documentFile) {
            return !documentFile.getUri().equals(sourceDocument.getUri());
        }

        /**
         * Skips files named like the temp file, so such a file inside the source is neither copied
         * nor deleted.
         */
        private boolean isNotTempFile(String fileName) {
            String prefix = ".migration_file_";

            return !fileName.startsWith(prefix);
        }

        /**
         * Order matters: the data lands in tempFile, the source is deleted, and only then is the
         * temp file renamed to the final name. A null stream, any IOException or a failed rename
         * becomes a WalkException.
         */
        private void copyFile(DocumentFile documentFile) {

            try (InputStream input = contentResolver.openInputStream(documentFile.getUri());
                 OutputStream output = new FileOutputStream(tempFile)) {
                if (input != null) {

                    File targetFile = new File(currentDir, documentFile.getName());
                    StreamUtils.copyStream(input, output);
                    deleteSource(documentFile);

                    // The source is gone by now, so on a failed rename the data stays in the
                    // temp file, which migrate then keeps, and the walk stops with the error.
                    if (!tempFile.renameTo(targetFile)) {
                        tempFile = null;
                        throw new WalkException(ResourceUtils.getString(R.string.unknownFileErrorMsg));
                    }

                } else {
                    throw new WalkException(ResourceUtils.getString(R.string.unknownFileErrorMsg));
                }
            } catch (IOException e) {
                throw new WalkException(ResourceUtils.getString(R.string.unknownFileErrorMsg));
            }
        }

        /**
         * Names that NoMediaFiles treats as no-media paths are still copied but never reported to
         * the listener.
         */
        private boolean isValidName(String fileName) {
            return !NoMediaFiles.isNoMediaPath(fileName);
        }

        public void notifyMigrated(String fileName) {

            if (isValidName(fileName)) {
                listener.onFileMigrated(fileName);
            }
        }

        public void notifyStarting(String fileName) {

            if (isValidName(fileName)) {
                listener.onFileStarting(fileName);
            }
        }

        /**
         * Starting is reported before the copy and migrated only after it. If copyFile throws, the
         * migrated call never comes and the walk ends.
         */
        @Override
        public Visitor.VisitResult visitFile(DocumentFile documentFile) {

            String fileName = documentFile.getName();

            if (isNotTempFile(fileName)) {
                notifyStarting(fileName);
                copyFile(documentFile);
                notifyMigrated(fileName);
            }

            return Visitor.VisitResult.CONTINUE;
        }

        @Override
        public Visitor.VisitResult visitDirectory(DocumentFile documentFile) {

            // For a child folder A inside currentDir T, currentDir becomes T/A and is created;
            // mkdir's result is not checked, so an existing folder is fine.
            if (isNotRootDocument(documentFile)) {
                currentDir = new File(currentDir, documentFile.getName());
                currentDir.mkdir();
            }

            return Visitor.VisitResult.CONTINUE;
        }

        @Override
        public Visitor.VisitResult visitDirectoryPost(DocumentFile documentFile) {

            // The children have been visited and deleted by this point, so the source directory is
            // deleted only after its contents.
            if (isNotRootDocument(documentFile)) {
                currentDir = currentDir.getParentFile();
            }

            deleteSource(documentFile);

            return Visitor.VisitResult.CONTINUE;
        }
    }

    public FileMigrator(ContentResolver contentResolver,
                        DocumentFile sourceDocument,
                        String targetPathName,
                        MigrationListener listener) {
        this.contentResolver = contentResolver;
        this.sourceDocument = sourceDocument;
        this.targetDir = new File(targetPathName);
        this.sameRoot = OldDirectoryDetector.matchesFilePath(sourceDocument, targetPathName);
        this.listener = listener;
    }

    /**
     * Probes names ending in 1 through 15 inside targetDir. Each is deleted, created and opened
     * for writing to prove it is usable, then deleted again so copyFile can create it; the first
     * one that passes is returned.
     */
    private File createTempFile() {

        String tempFileBaseName = ".migration_file_";

        int maxTempFiles = 16;
        for (int i = 1; i < maxTempFiles; i++) {

            File f = new File(targetDir, tempFileBaseName + i);
            try {
                f.delete();
                f.createNewFile();

                OutputStream outputStream = new FileOutputStream(f);
                outputStream.close();

                f.delete();

                return f;

            } catch (IOException e) {
                // An IOException only moves on to the next suffix.
                Logger.verbose(logTag, "Skipping temporary file, because it can be used for some reason: " + f);
            }
        }

        // Reached when all 15 candidates failed.
        throw new WalkException(ResourceUtils.getFormattedString(R.string.generateUniqueFileErrorMsgFormat, tempFileBaseName));
    }

    /**
     * The temp file is removed even when the walk fails, unless a failed rename left a file's data
     * in it. The exception is logged and rethrown unchanged.
     */
    public void migrate() {

        try {
            // The download folder may not exist yet, and the temp file is made inside it.
            targetDir.mkdirs();
            tempFile = createTempFile();
            // The visitor's constructor also creates targetDir, which mkdirs above has normally
            // done already.
            MigrationVisitor migrationVisitor = new MigrationVisitor(targetDir);
            TreeWalker treeWalker = new TreeWalker(sourceDocument, migrationVisitor);
            treeWalker.walk();

        } catch (Exception e) {
            Logger.error(logTag, "Exception while performing migration from: " + sourceDocument.getUri().getPath(), e);
            throw e;
        } finally {
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }

    public interface MigrationListener {
        void onFileMigrated(String fileName);
        void onFileStarting(String fileName);
    }
}
