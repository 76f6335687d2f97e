/*
 * Moves the contents of a folder the user picks in the system tree picker into directoryPath,
 * reporting each stage through MigrationCallbacks. The picker is launched via the activity's
 * startForResult. PickResultHandler accepts only a directory that OldDirectoryDetector recognises,
 * then runs a MigrationTask on the file executor. The task checks free space, migrates files with
 * FileMigrator while forwarding each file name as progress, and updates folder hiding and media
 * scanning. On success it drops the source from the detector's saved list. The callbacks run on
 * the main thread through AsyncTask's hooks.
 */
package app.migration;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.activity.result.ActivityLauncher;
import app.core.AppExecutors;
import app.core.ResourceUtils;
import app.files.SpaceChecker;
import app.lock.PathCoder;
import app.media.MediaScanner;
import app.walk.TreeWalker;
import app.launch.DownloadFolderCoder;
import app.launch.PinController;

import java.io.File;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;

/**
 * ActivityType must be both an Activity, used as a Context and for its content resolver, and an
 * ActivityLauncher, which launches the picker and returns its result.
 */
public class DirectoryMigrator<ActivityType extends Activity & ActivityLauncher> {
    private ActivityType activity;
    private String directoryPath;
    private MigrationCallbacks callbacks;

    public interface MigrationCallbacks {

        void onError(String errorText);

        void onMigrationStarted();

        void onProgress(String fileName);

        void onMigrationFinished();
    }

    private class PickResultHandler implements ActivityLauncher.ResultCallback {

        @Override
        public void onResult(int resultCode, Intent data)
        {
            // A cancelled picker, or one returning no URI, ends the flow silently; the resultCode
            // test runs first, so data is read only when the result is OK.
            if (resultCode != Activity.RESULT_OK || data.getData() == null)
            {
                return;
            }
            androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(activity, data.getData());
            if (documentFile == null || !documentFile.isDirectory())
            {
                return;
            }
            // Only a folder matching a current or a recorded old album directory is migrated;
            // anything else gets a toast and nothing runs.
            if (!OldDirectoryDetector.matchesAnyDirectory(documentFile))
            {
                Toast.makeText(activity, R.string.migrationInvalidDirectorySelectedErrorMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            new MigrationTask(documentFile).executeOnExecutor(AppExecutors.fileExecutor);
        }
    }

    public DirectoryMigrator(ActivityType activity, String directoryPath, @NonNull MigrationCallbacks callbacks)
    {
        this.activity = activity;
        this.directoryPath = directoryPath;
        this.callbacks = callbacks;
    }

    public void startMigration()
    {
        pickDirectory(null);
    }

    private Intent createOpenTreeIntent(String initialPath) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // With a start path, the picker opens at that folder's file URI; null leaves the start
        // location to the system, which is what startMigration uses.
        if (initialPath != null) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, androidx.documentfile.provider.DocumentFile.fromFile(new File(initialPath)).getUri());
        }
        return intent;
    }

    public void pickDirectory(@Nullable String initialPath) {
        Intent openDocumentTreeIntent = createOpenTreeIntent(initialPath);
        activity.startForResult(openDocumentTreeIntent, 10101, new PickResultHandler());
    }

    private class MigrationTask extends AsyncTask<Void, String, Exception> {

        private androidx.documentfile.provider.DocumentFile sourceDirectory;

        public MigrationTask(androidx.documentfile.provider.DocumentFile sourceDirectory)
        {
            this.sourceDirectory = sourceDirectory;
        }

        private long measureLargestFile()
        {
            MaxSizeTracker sizeTracker = new MaxSizeTracker();
            new TreeWalker(sourceDirectory, sizeTracker).walk();
            return sizeTracker.getMaxSize();
        }

        /**
         * When the picked folder matches the album directory on the storage root holding
         * directoryPath, only the largest single file has to fit; otherwise the byte count of the
         * whole tree must fit.
         */
        private long measureSize()
        {
            if (OldDirectoryDetector.matchesStorageDirectory(sourceDirectory, directoryPath))
            {
                return measureLargestFile();
            }
            else
            {
                return measureTotalSize();
            }
        }

        private long measureTotalSize()
        {
            ByteCounter sizeCounter = new ByteCounter();
            new TreeWalker(sourceDirectory, sizeCounter).walk();
            return sizeCounter.getTotalBytes();
        }

        /**
         * Hides the download folder when a PIN is required and reveals it otherwise, so the target
         * follows the current PIN setting.
         */
        private void updateFolderCoding()
        {
            if (PinController.isPinRequired())
            {
                DownloadFolderCoder.hideDownloadFolder(activity);
            }
            else
            {
                DownloadFolderCoder.revealDownloadFolder(activity);
            }
        }

        private void updateMigratedDirectory()
        {
            MediaScanner mediaScanner = MyApplication.getInstance().getMediaScanner();
            // Media scanning is enabled for the target before the scan is started.
            mediaScanner.enableMediaScan(directoryPath);
            mediaScanner.scanPath(directoryPath);
        }

        private void checkFreeSpace()
        {
            long targetSize = measureSize();
            SpaceChecker.checkSpace(targetSize, directoryPath);
        }

        @Override
        protected Exception doInBackground(Void... voids)
        {
            // Every step shares one try block. A failed space check stops before any file is
            // migrated, and any exception is handed to onPostExecute instead of being thrown.
            try
            {
                publishProgress(ResourceUtils.getString(R.string.migrationCalculatingSizeMsg));
                checkFreeSpace();
                FileMigrator migrator = new FileMigrator(
                        activity.getContentResolver(),
                        sourceDirectory,
                        directoryPath,
                        new ProgressForwarder());
                migrator.migrate();
                // Folder coding and the media scan run only after migrate() returns
                // normally.
                updateFolderCoding();
                updateMigratedDirectory();
            }
            catch (Exception e)
            {
                return e;
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            callbacks.onMigrationStarted();
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            callbacks.onProgress(values[0]);
        }

        @Override
        protected void onCancelled()
        {
            callbacks.onMigrationFinished();
        }

        private class ProgressForwarder implements FileMigrator.MigrationListener {

            @Override
            public void onFileStarting(String path)
            {
                // Each file about to be migrated is reported by its path as converted by
                // PathCoder.toPlainSegment; the text reaches onProgress on the main thread.
                publishProgress(PathCoder.toPlainSegment(path));
            }

            @Override
            public void onFileMigrated(String path)
            {

            }
        }

        @Override
        protected void onPostExecute(Exception exception)
        {
            // On failure the detector's records are kept, so the source can still be offered for
            // migration; onError receives the exception's localized message.
            if (exception != null)
            {
                callbacks.onError(exception.getLocalizedMessage());
                return;
            }
            // The source is removed from the saved old-directory set before completion is
            // announced.
            OldDirectoryDetector.forgetMatchingDirectories(sourceDirectory);
            callbacks.onMigrationFinished();
        }
    }

}
