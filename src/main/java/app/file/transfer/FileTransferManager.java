/*
 * Transfers a batch of files into a target directory, settling name clashes by overwriting or by
 * choosing a unique name. setFiles loads the batch, and then process, moveTo or moveAll runs it.
 * transferFiles walks each list, decides per file whether to skip, overwrite or rename, and hands
 * that choice to a Callback that builds a FileCopier or FileMover. The copy list runs before the
 * move list, and both lists are instance state shared across calls. If a copier, mover or
 * unique-name lookup throws, moveAll stops there and the lists keep their contents.
 */
package app.file.transfer;

import app.file.FileUtils;
import app.file.events.FileEventListener;
import app.file.events.NoOpFileEvents;
import app.files.ConflictPolicy;
import app.files.FileCopier;
import app.files.FileMover;
import app.files.FileOperationException;
import app.ui.labels.FileMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * setFiles fills only filesToMove, and filesToCopy is only ever cleared. Both lists are emptied
 * after each moveAll.
 */
public class FileTransferManager implements FileOperationListener {
    private FileMessages messages;
    private List<File> filesToCopy = new ArrayList<>();
    private List<File> filesToMove = new ArrayList<>();

    public FileTransferManager(FileMessages messages) {
        this.messages = messages;
    }

    private void clearLists() {
        this.filesToCopy.clear();
        this.filesToMove.clear();
    }

    /**
     * Each target is targetDir plus the source's name, and one case is picked per file. The same
     * absolute path goes to skipFile. A free name, or OVERRIDE_ALL, transfers with overwrite true.
     * An existing name under GENERATE_UNIQUE_FILENAME transfers to a fresh name with overwrite
     * false. Under any other policy an existing target is left alone and the source gets no
     * callback. Example: /d/a.txt into /d takes the skip case.
     */
    private void transferFiles(List<File> files, File targetDir, ConflictPolicy policy, Callback callback) {
        for (File source : files) {
            File target = new File(targetDir, source.getName());
            if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
                callback.skipFile(source);
            } else if (!target.exists() || policy == ConflictPolicy.OVERRIDE_ALL) {
                callback.transferFile(source, target, true);
            } else if (policy == ConflictPolicy.GENERATE_UNIQUE_FILENAME) {
                callback.transferFile(source, uniqueFile(targetDir.getPath(), source.getName()), false);
            }
        }
    }

    /**
     * Wraps an IOException from createUniqueFile in an unchecked FileOperationException, with the
     * getUniqueNameError format filled with the base name. The throw ends the surrounding transfer
     * loop.
     */
    private File uniqueFile(String directoryPath, String baseName) {
        try {
            return FileUtils.createUniqueFile(directoryPath, baseName);
        } catch (IOException e) {
            throw new FileOperationException(String.format(this.messages.getUniqueNameError(), baseName));
        }
    }

    @Override
    public void process(File targetDir) {
        // The argument is taken as the target directory, with unique-name conflict handling and no
        // event reporting.
        moveTo(targetDir, new NoOpFileEvents());
    }

    @Override
    public void setFiles(List<File> files) {
        // Clearing first replaces any earlier batch instead of appending to it, and also empties
        // filesToCopy.
        clearLists();
        this.filesToMove.addAll(files);
    }

    public void moveAll(File targetDir, ConflictPolicy policy, FileEventListener listener) {
        // Copies run before moves, and each list gets its own new callback bound to the given
        // listener.
        transferFiles(this.filesToCopy, targetDir, policy, new CopyCallback(listener));
        transferFiles(this.filesToMove, targetDir, policy, new MoveCallback(listener));
        clearLists();
    }

    public void moveTo(File targetDir, FileEventListener listener) {
        moveAll(targetDir, ConflictPolicy.GENERATE_UNIQUE_FILENAME, listener);
    }

    /**
     * Lets transferFiles use one decision loop for both copying and moving; only the action taken
     * per case differs.
     */
    private interface Callback {
        void skipFile(File file);

        void transferFile(File source, File target, boolean overwrite);
    }

    private class CopyCallback implements Callback {
        private FileEventListener listener;

        public CopyCallback(FileEventListener listener) {
            this.listener = listener;
        }

        public void transferFile(File source, File target, boolean overwrite) {
            new FileCopier(source, target, overwrite, this.listener, FileTransferManager.this.messages).copy();
        }

        /**
         * A copy onto its own path becomes a duplicate beside the source under a unique name,
         * created with overwrite false.
         */
        public void skipFile(File source) {
            File target = FileTransferManager.this.uniqueFile(source.getParent(), source.getName());
            new FileCopier(source, target, false, this.listener, FileTransferManager.this.messages).copy();
        }
    }

    private class MoveCallback implements Callback {
        private FileEventListener listener;

        public MoveCallback(FileEventListener listener) {
            this.listener = listener;
        }

        public void transferFile(File source, File target, boolean overwrite) {
            new FileMover(source, target, overwrite, this.listener, FileTransferManager.this.messages).move();
        }

        /**
         * A move onto its own path needs no work, so nothing happens.
         */
        public void skipFile(File source) {
        }
    }
}
