/*
 * Copies a file or a whole directory tree to a target path, as a FileOperation that validates the
 * paths and clears or rejects an existing target first. copy runs the steps in order: return early
 * when both paths are the same, check that the source exists and the target's parent is writable,
 * prepare the destination, then copy recursively. Each file copy is reported to the listener, and
 * any failure surfaces as a FileOperationException with the copy-failed message.
 */
package app.files;

import app.file.events.FileEventListener;
import app.ui.labels.FileMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileCopier extends FileOperation {

    private File source;
    private File target;
    private boolean overwrite;
    private FileEventListener listener;
    private FileMessages messages;

    public FileCopier(File source,
                      File target,
                      boolean overwrite,
                      FileEventListener listener,
                      FileMessages messages)
    {
        super(messages);
        this.source = source;
        this.target = target;
        this.overwrite = overwrite;
        this.listener = listener;
        this.messages = messages;
    }

    /**
     * Recurses depth-first. A directory that cannot be listed stays empty at the destination. A
     * failure in one file stops the walk, and entries copied before it remain.
     */
    private void copyDirectory(File source, File destination) {
        if (source.isDirectory()) {
            // If directory doesn't exist in the destination folder, then create it.
            if (!destination.exists()) {
                destination.mkdir();
            }
            // Recursively call copy process for every file in the source folder.
            String files[] = source.list();
            if (files == null) {
                return;
            }
            for (String file : files) {
                File sourceFile = new File(source, file);
                File destFile = new File(destination, file);
                copyDirectory(sourceFile, destFile);
            }
        } else {
            copyFile(source, destination);
        }
    }

    private void copyFile(File source, File destination) {
        try {
            if (!destination.exists()) {
                destination.createNewFile();
            }
            @SuppressWarnings("resources")
            FileInputStream input = new FileInputStream(source);
            try {
                @SuppressWarnings("all")
                FileOutputStream output = new FileOutputStream(destination);
                try {
                    FileChannel sourceChannel = input.getChannel();
                    FileChannel destinationChannel = output.getChannel();
                    // The listener hears of each file before its bytes move, so it is told even
                    // when the transfer later fails.
                    listener.onFileMoved(source, destination);
                    // One transfer may move fewer bytes than asked, so it repeats until all are
                    // copied; a transfer that moves nothing fails the copy.
                    long size = sourceChannel.size();
                    for (long position = 0; position < size; ) {
                        long transferred = destinationChannel.transferFrom(
                                sourceChannel, position, size - position);
                        if (transferred <= 0) {
                            throw new IOException();
                        }
                        position += transferred;
                    }
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
        } catch (Exception e) {
            // Every exception, including the IOException from a zero-byte transfer, becomes the
            // same message; the original exception is not attached.
            throw new FileOperationException(messages.copyFailed());
        }
    }

    private void copyEntry() {
        if (source.isDirectory()) {
            copyDirectory(source, target);
        } else {
            copyFile(source, target);
        }
    }

    private void validatePaths() {
        checkExists(source);
        checkWritable(target);
    }

    /**
     * Copying a path onto itself returns without any checks or listener calls. Otherwise
     * prepareDestination must run before copyEntry, so that an existing target is deleted (when
     * overwriting) or rejected first.
     */
    public void copy() {
        if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return;
        }
        validatePaths();
        prepareDestination(target, overwrite);
        copyEntry();
    }

}
