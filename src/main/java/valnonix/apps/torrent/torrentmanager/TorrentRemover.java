/*
 * Deletes the files of removed torrents in the background and clears each operation's stored
 * record once its files are gone. One shared instance keeps a map from torrent hash to running
 * RemoveTask. A task adds itself in onPreExecute and removes itself in onPostExecute, and remove
 * starts no new task for a hash while that hash is in the map. Each task deletes only paths under
 * the download root or the app files directory, and retries failed deletes before it reports a
 * result.
 */
package valnonix.apps.torrent.torrentmanager;

import android.os.AsyncTask;

import app.log.Logger;
import app.db.DaoFactory;
import app.file.FileUtils;
import app.files.FileDeleter;
import app.prefs.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valnonix.apps.torrent.torrentmanager.pojo.TorrentRemoveOperation;

public class TorrentRemover {
    private static final String TAG = "k";

    private static final TorrentRemover INSTANCE = new TorrentRemover();

    public static TorrentRemover getInstance(){
        return INSTANCE;
    }

    /**
     * Keyed by operation hash. An entry exists only while that hash's task runs, from onPreExecute
     * to onPostExecute.
     */
    private Map<String, RemoveTask> pendingOperations = new HashMap<>();

    private TorrentRemover(){
    }

    private synchronized boolean isPending(TorrentRemoveOperation operation){
        return pendingOperations.containsKey(operation.getHash());
    }

    public synchronized void removeAll(List<TorrentRemoveOperation> torrentRemoveOperations){
        for(TorrentRemoveOperation operation:torrentRemoveOperations){
            remove(operation);
        }
    }

    public synchronized void remove(TorrentRemoveOperation operation) {
        if(!isPending(operation)) {
            // AsyncTask.executeOnExecutor runs onPreExecute on the calling thread before returning,
            // so the hash is already in the map when the next operation is checked. A duplicate
            // hash in the same removeAll list is therefore skipped. The pool keeps a task waiting
            // out its retries from holding up other removes and the app's serial tasks.
            new RemoveTask(operation, pendingOperations).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static class RemoveTask extends AsyncTask<Void, Void, Boolean> {
        private TorrentRemoveOperation operation;
        private Map<String, RemoveTask> tasks;

        public RemoveTask(TorrentRemoveOperation operation, Map<String, RemoveTask> tasks){
            this.operation = operation;
            this.tasks = tasks;
        }

        /**
         * Returns true only if every listed file no longer exists after its delete. An empty list,
         * or a list where listFilesToDelete rejected every path, counts as success.
         */
        private boolean deleteFiles(){
            List<File> filesDelete = listFilesToDelete();
            boolean successful = true;

            for(File file:filesDelete){
                Logger.verbose(TAG, "Deleting: " + file.getAbsolutePath());
                FileDeleter fileDeleter = new FileDeleter(file);
                fileDeleter.delete();
                successful &= !file.exists();
            }

            return successful;
        }

        private List<File> listFilesToDelete(){
            // The trailing separators make the prefix test match whole directories. With root
            // /data/dl/, the path /data/dl2/x is rejected and /data/dl/x is accepted.
            String downloadDirRoot = FileUtils.addTrailingSeparator(AppPreferences.getDownloadDirectoryRoot());
            String appFilesDir = FileUtils.addTrailingSeparator(AppPreferences.getAppFilesDir());
            List<File> result = new ArrayList<>(16);
            List<String> filePaths = this.operation.getFilePaths();

            for(String filePath:filePaths){
                if(filePath.startsWith(downloadDirRoot) || filePath.startsWith(appFilesDir)){
                    File file = new File(filePath);
                    result.add(file);
                } else {
                    Logger.debug(TAG, "File outside download or internal directory was scheduled for delete!!! " + filePath);
                }
            }

            return result;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean successful = false;

            // Makes up to 10 attempts and sleeps 10 seconds after each failed one. A delete that
            // never succeeds therefore returns false after about 100 seconds.
            for(long attemptNo = 0l; attemptNo < 10l; attemptNo++) {
                try {
                    successful = deleteFiles();
                    if(!successful) {
                        Logger.verbose(TAG, "Torrent files delete failed, hash: " + operation.getHash() + ", will retry");
                        Thread.sleep(10000l);
                    }
                    else{
                        break;
                    }
                } catch (InterruptedException e) {
                    Logger.info(TAG, "TorrentRemoveOperationTask interrupted, hash: " + operation.getHash());
                    // Only the sleep can throw here, and the sleep runs only after a failed
                    // attempt. An interrupt therefore stops the retries and returns false.
                    return successful;
                }
            }

            Logger.verbose(TAG, "Torrent files delete was " + (successful?"successful":"NOT successful") + ", hash: " + operation.getHash());
            return successful;
        }

        @Override
        protected void onPostExecute(Boolean successful) {
            // The stored operation is removed only on success, so a failed one stays in the DAO.
            // The map entry is cleared either way, so a later remove call can start that hash
            // again.
            if(successful!=null && successful){
                DaoFactory.getRemoveOperationDao().removeByHash(operation.getHash());
            }
            tasks.remove(operation.getHash());
        }

        @Override
        protected void onPreExecute() {
            tasks.put(operation.getHash(), this);
        }
    }
}
