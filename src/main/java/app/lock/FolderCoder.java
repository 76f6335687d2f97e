package app.lock;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.core.AppExecutors;
import app.file.FileUtils;
import app.files.FileMover;
import app.files.FileTreeWalker;
import app.file.visitor.FileVisitor;
import app.file.visitor.NoOpFileVisitor;
import app.log.Logger;
import app.media.MediaScanner;
import app.media.NoMediaFiles;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Hides or reveals the contents of a folder by renaming every item with or
 * without a name prefix and updating the media store accordingly.
 */
public class FolderCoder {

    private Context context;
    private MediaScanner mediaScanner;
    private String path;
    private CoderListener callback;

    public FolderCoder(Context context, MediaScanner mediaScanner, String path, CoderListener callback) {
        this.context = context;
        this.mediaScanner = mediaScanner;
        this.path = path;
        this.callback = callback;
    }

    /**
     * Returns at once. The walk runs on the background executor and the listener reports the
     * outcome.
     */
    public void revealFolder() {
        FileRevealer revealer = new FileRevealer(mediaScanner, path, callback);
        new CoderTask(context, path, revealer, callback).executeOnExecutor(AppExecutors.fileExecutor);
    }

    public void hideFolder() {
        FileHider hider = new FileHider(mediaScanner, path, callback);
        new CoderTask(context, path, hider, callback).executeOnExecutor(AppExecutors.fileExecutor);
    }

    /**
     * Walks the folder in the background and reports the result.
     */
    private static class CoderTask extends AsyncTask<Void, Void, Exception> {

        private WeakReference<Context> contextRef;
        private String filePath;
        private FileVisitor visitor;
        private CoderListener callback;

        public CoderTask(Context context, String path, FileVisitor visitor, CoderListener callback) {
            this.contextRef = new WeakReference<>(context);
            this.filePath = path;
            this.visitor = visitor;
            this.callback = callback;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                // onFinished runs here, on the background thread, only if the walk threw nothing.
                // An exception from onFinished is also returned as the task's error.
                new FileTreeWalker(new File(filePath), visitor).walk();
                callback.onFinished();
                return null;
            } catch (Exception e) {
                // The error is returned instead of thrown so that onPostExecute can show and log
                // it on the UI thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            // The context is weakly held. Once it is gone, there is no toast and no onSuccess, but
            // errors are still logged.
            if (e != null && contextRef.get() != null)
                Toast.makeText(contextRef.get(), e.getMessage(), Toast.LENGTH_SHORT).show();

            if (e != null)
                Logger.error(TAG, "Exception in download directory coder: " + e.getMessage(), e);

            if (e == null && contextRef.get() != null)
                callback.onSuccess();
        }
    }

    /**
     * Removes the name prefix from every prefixed item and adds the renamed
     * item to the media store.
     */
    private static class FileRevealer extends CoderWalker {

        public FileRevealer(MediaScanner mediaScanner, String path, CoderListener callback) {
            super(mediaScanner, path, (file, scanner) -> revealFile(file, scanner), callback);
        }

        private static void revealFile(File file, MediaScanner mediaScanner) {
            String newName = file.getName();
            if (!PathCoder.hasPrefix(newName))
                return;

            // The item stays in the same parent folder; only its name changes.
            File newFile = new File(FileUtils.getParentPath(file), PathCoder.toPlainName(newName));

            FileMover mover = new FileMover(file, newFile);
            mover.move();
            mediaScanner.scanFile(newFile);
        }
    }

    /**
     * Adds the name prefix to every item that does not have it yet and removes
     * the original item from the media store.
     */
    private static class FileHider extends CoderWalker {

        public FileHider(MediaScanner mediaScanner, String path, CoderListener callback) {
            super(mediaScanner, path, (file, scanner) -> hideFile(file, scanner), callback);
        }

        private static void hideFile(File file, MediaScanner mediaScanner) {
            String fileName = file.getName();

            // Empty names and no-media marker names are never renamed. Already prefixed items are
            // left alone, so a second run adds nothing.
            if (skipFile(fileName) || PathCoder.hasPrefix(fileName))
                return;

            File newFile = new File(FileUtils.getParentPath(file), PathCoder.toHiddenName(fileName));

            FileMover mover = new FileMover(file, newFile);
            mover.move();
            // The old path is dropped from the media store because the item now lives under the
            // prefixed name.
            mediaScanner.removeFileFromMediaStore(file);
        }

        private static boolean skipFile(String name) {
            return name.isEmpty() || NoMediaFiles.isNoMediaPath(name);
        }
    }

    /**
     * Visitor that applies the rename action to the visited items,
     * except to the root folder itself.
     */
    private abstract static class CoderWalker extends NoOpFileVisitor {

        private MediaScanner store;
        private File root;
        private FileAction action;
        private CoderListener filter;

        public CoderWalker(MediaScanner store, String path, FileAction action, CoderListener filter) {
            this.store = store;
            this.root = new File(path);
            this.action = action;
            this.filter = filter;
        }

        @Override
        public FileVisitor.VisitResult visitDirectory(File file) {
            // FileTreeWalker hands directories here. One that shouldSkip picks is renamed whole and
            // its contents are not walked; with NoOpCoderListener every directory is walked.
            if (filter.shouldSkip(file)) {
                action.process(file, store);
                return VisitResult.SKIP_DIRECTORY;
            }

            return VisitResult.CONTINUE;
        }

        @Override
        public FileVisitor.VisitResult visitFile(File file) {
            // FileTreeWalker hands plain files here, so every file is renamed; directories are
            // renamed in visitDirectoryPost, after their contents.
            action.process(file, store);
            return VisitResult.CONTINUE;
        }

        @Override
        public FileVisitor.VisitResult visitDirectoryPost(File file) {
            // The root folder keeps its own name in the post-order pass.
            if (!file.equals(root))
                action.process(file, store);
            return VisitResult.CONTINUE;
        }

        @FunctionalInterface
        public interface FileAction {
            void process(File file, MediaScanner mediaScanner);
        }
    }

    /**
     * Listener that skips nothing and ignores all callbacks.
     */
    public static class NoOpCoderListener implements CoderListener {

        public NoOpCoderListener() {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public boolean shouldSkip(File file) {
            return false;
        }

        @Override
        public void onFinished() {
        }
    }


    public interface CoderListener {

        /**
         * Invoked on the UI thread after the walk succeeded, if the context
         * is still available.
         */
        void onSuccess();

        boolean shouldSkip(File file);

        /**
         * Invoked on the background thread after the walk has finished
         * without an error, so it must not touch the UI.
         */
        void onFinished();
    }

    private static final String TAG = "f";
}
