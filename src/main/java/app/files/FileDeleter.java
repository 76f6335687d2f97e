/*
 * Deletes a file or directory tree bottom-up, children before their parent, so each directory is
 * already empty when its turn comes. The listener is told about every entry just before it is
 * deleted. The shorter constructors use NoOpFileEvents as the listener.
 */
package app.files;

import app.file.events.FileEventListener;
import app.file.events.NoOpFileEvents;

import java.io.File;

public class FileDeleter {
    private File target;
    private FileEventListener listener;

    public FileDeleter(String pathname) {
        this(new File(pathname), new NoOpFileEvents());
    }

    public FileDeleter(File target) {
        this(target, new NoOpFileEvents());
    }

    public FileDeleter(File target, FileEventListener listener) {
        this.target = target;
        this.listener = listener;
    }

    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            // A directory that cannot be listed is neither reported nor deleted.
            if (files == null) {
                return;
            }
            for (File child : files) {
                deleteRecursive(child);
            }
        }
        listener.onFileDeleted(fileOrDirectory);
        fileOrDirectory.delete();
    }

    public void delete() {
        deleteRecursive(target);
    }
}
