/*
 * Base class holding the precondition checks shared by copy and move. Each failed check throws
 * FileOperationException with a message from FileMessages, formatted with the path in question.
 * prepareDestination either deletes an existing target recursively or rejects it.
 */
package app.files;

import app.file.FileUtils;
import app.ui.labels.FileMessages;

import java.io.File;

public abstract class FileOperation {

    private FileMessages messages;

    public FileOperation(FileMessages messages) {
        this.messages = messages;
    }

    protected void checkWritable(File file) {
        if (!isWritable(file)) {
            String formatString = messages.targetNotWritable();
            // The message names the parent directory, since writability is judged there.
            String path = FileUtils.getParentPath(file.getAbsolutePath());
            throw new FileOperationException(String.format(formatString, path));
        }
    }

    protected void checkExists(File file) {
        if (!file.exists()) {
            String formatString = messages.sourceNotFound();
            throw new FileOperationException(String.format(formatString, file.getPath()));
        }
    }

    protected void checkSourceWritable(File source) {
        if (!isWritable(source)) {
            String formatString = messages.sourceNotWritable();
            String path = FileUtils.getParentPath(source.getAbsolutePath());
            throw new FileOperationException(String.format(formatString, path));
        }
    }

    protected void prepareDestination(File destination, boolean toReplace) {
        if (destination.exists()) {
            if (toReplace) {
                new FileDeleter(destination).delete();
            } else {
                throw new FileOperationException(
                        String.format(messages.targetExists(), destination.getPath()));
            }
        }
    }

    /**
     * Judges the parent directory returned by FileUtils.getParentPath rather than the entry
     * itself, because creating, renaming or deleting an entry changes its parent directory.
     */
    protected boolean isWritable(File target) {
        String path = FileUtils.getParentPath(target.getAbsolutePath());
        return new File(path).canWrite();
    }

}
