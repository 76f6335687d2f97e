/*
 * Moves a file or directory to a target. When both paths resolve to the same mount point it
 * renames in place; otherwise it copies with FileCopier and then deletes the source with
 * FileDeleter. move runs the same early return, validation and destination preparation as the
 * copier, plus a check that the source's parent is writable. The caller's listener is wrapped in
 * CopyDelegate, so every event it receives during a move arrives as onFileCopied.
 */
package app.files;

import app.device.MountPointResolver;
import app.file.events.FileEventListener;
import app.file.events.NoOpFileEvents;
import app.ui.labels.DefaultFileMessages;
import app.ui.labels.FileMessages;

import java.io.File;

/**
 * <p>Contains methods to perform moving of files within the filesystem.</p>
 */
public class FileMover extends FileOperation {

    private File source;
    private File target;
    private boolean overwrite;
    private FileEventListener listener;
    private FileMessages messages;

    public FileMover(File source, File target, FileMessages messages) {
        this(source, target, false, new NoOpFileEvents(), messages);
    }

    public FileMover(File source, File target) {
        this(source, target, new DefaultFileMessages());
    }

    public FileMover(
            File source,
            File target,
            boolean overwrite,
            FileEventListener listener,
            FileMessages messages)
    {
        super(messages);
        this.source = source;
        this.target = target;
        this.overwrite = overwrite;
        // The wrapper is also passed to FileCopier, and its per-file onFileMoved calls are turned
        // into onFileCopied here.
        this.listener = new CopyDelegate(listener);
        this.messages = messages;
    }

    private void performMove() {
        if (MountPointResolver.isSameMountPoint(source, target)) {
            // The listener is told before the rename; a failed rename fails the move.
            listener.onFileCopied(source, target);
            if (!source.renameTo(target)) {
                throw new FileOperationException(messages.copyFailed());
            }
        } else {
            new FileCopier(source, target, false, listener, messages).copy();
            // The deletion gets the no-op listener, so removing the source reports nothing. It
            // runs only if the copy threw nothing.
            new FileDeleter(source).delete();
        }
    }

    private void validatePaths() {
        checkExists(source);
        checkSourceWritable(source);
        checkWritable(target);
    }

    public void move() {
        if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return;
        }
        validatePaths();
        prepareDestination(target, overwrite);
        performMove();
    }

    /**
     * <p>Translates {@link FileEventListener#onFileMoved} to
     * {@link FileEventListener#onFileCopied}</p>
     */
    private static class CopyDelegate extends NoOpFileEvents {

        private FileEventListener delegate;

        public CopyDelegate(FileEventListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onFileCopied(File source, File destination) {
            delegate.onFileCopied(source, destination);
        }

        /**
         * FileCopier calls this once for each file it copies across mount points.
         */
        @Override
        public void onFileMoved(File source, File destination) {
            delegate.onFileCopied(source, destination);
        }
    }

}
