/*
 * Keeps every download record in memory, keyed by id, and mirrors each change to the "download"
 * table through the shared DbExecutor. The constructor reads all rows once and sets the next free
 * id. After that, reads are served from the map, and each change updates the map first and then
 * schedules a database operation, all under SyncLock.LOCK, the lock the parts and files DAOs also
 * use. Getters return the result of copy() rather than the stored item. Deleting a download also
 * deletes its parts and files through their DAOs.
 */
package app.db.dao;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DaoFactory;
import app.db.DbHelper;
import app.db.mapping.DownloadMapper;
import app.db.sync.SyncLock;

import app.db.DbExecutor;
import app.db.DbExecutor.DbOperation;
import app.db.op.DeleteWhereOperation;
import app.db.op.InsertOperation;
import app.db.op.UpdateOperation;
import app.log.Logger;

import valnonix.apps.torrent.dm.info.DownloadItem;
import valnonix.apps.torrent.dm.info.DownloadFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadDao {
    /**
     * Delete operation run by the executor. It removes the download row, then asks the parts and
     * files DAOs to drop their in-memory entries and schedule their own deletes for the same id.
     */
    private static class DeleteDownloadOp implements DbOperation {
        private long downloadId;

        public DeleteDownloadOp(long id) {
            downloadId = id;
        }

        @Override
        public void apply(SQLiteDatabase database) {
            new DeleteWhereOperation("download", "id", downloadId).apply(database);

            // Cascaded delete. All parts and files associated with this download should be removed too
            DaoFactory.getDownloadPartsDao().removeByDownloadId(downloadId);
            DaoFactory.getDownloadFilesDao().removeByDownloadId(downloadId);
        }
    }

    /**
     * Persists only the downloaded column of one row; the download id fills the "id=?"
     * placeholder.
     */
    private static class UpdateDownloadedOp extends UpdateOperation {
        public UpdateDownloadedOp(long downloadId, long downloaded) {
            super(UpdateDownloadedOp.class.getSimpleName(), "download", "id=?", downloadId, buildValues(downloaded));
        }

        private static ContentValues buildValues(long downloaded) {
            ContentValues values = new ContentValues(1);
            values.put("downloaded", downloaded);
            return values;
        }
    }

    /**
     * Writes status and errorCode together so the two columns stay paired, as setStatusAndError
     * keeps them in memory.
     */
    private static class UpdateStatusOp extends UpdateOperation {
        public UpdateStatusOp(long downloadId, int newStatus, int errorCode) {
            super(UpdateStatusOp.class.getSimpleName(), "download", "id=?", downloadId, buildValues(newStatus, errorCode));
        }

        private static ContentValues buildValues(int newStatus, int errorCode) {
            ContentValues values = new ContentValues(2);
            values.put("status", newStatus);
            values.put("errorCode", errorCode);
            return values;
        }
    }

    private static class UpdateSizeOp extends UpdateOperation {
        public UpdateSizeOp(long downloadId, long newSize) {
            super(UpdateSizeOp.class.getSimpleName(), "download", "id=?", downloadId, buildValues(newSize));
        }

        private static ContentValues buildValues(long newSize) {
            ContentValues values = new ContentValues(1);
            values.put("size", newSize);
            return values;
        }
    }

    private static class UpdatePathOp extends UpdateOperation {
        public UpdatePathOp(long downloadId, String newPath) {
            super(UpdatePathOp.class.getSimpleName(), "download", "id=?", downloadId, buildValues(newPath));
        }

        private static ContentValues buildValues(String newPath) {
            ContentValues values = new ContentValues(1);
            values.put("path", newPath);
            return values;
        }
    }

    private static final String TAG = "a";

    /**
     * Next id handed out by allocateId. It is static, but every constructor resets it from the
     * loaded keys.
     */
    private static long nextId;

    /**
     * id is the INTEGER PRIMARY KEY and every other column is NOT NULL, so an insert that lacks
     * any value fails.
     */
    private static void createTable(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append("download").append(" (");

        builder.append("id").append(" INTEGER PRIMARY KEY,");

        builder.append("path").append(" TEXT NOT NULL,");
        builder.append("url").append(" TEXT NOT NULL,");

        builder.append("downloaded").append(" INTEGER NOT NULL,");
        builder.append("size").append(" INTEGER NOT NULL,");
        builder.append("status").append(" INTEGER NOT NULL,");
        builder.append("errorCode").append(" INTEGER NOT NULL");

        builder.append(");");

        database.execSQL(builder.toString());
    }

    private static void dropTable(SQLiteDatabase database) {
        String statement = "DROP TABLE IF EXISTS download";
        database.execSQL(statement);
    }

    public static void onCreate(SQLiteDatabase database) {
        createTable(database);
    }

    /**
     * Only a stored version below 1 drops and recreates the table, and that loses its rows; any
     * other upgrade leaves the table untouched.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 1) {
            dropTable(database);
            createTable(database);
        }
    }

    /**
     * Post-increment: with nextId 8 the call returns 8 and leaves nextId at 9.
     */
    private long allocateId() {
        return nextId++;
    }

    /**
     * One past the largest loaded id, or 0 for an empty table; for keys {3, 7}, nextId becomes 8.
     * Gaps below the maximum are never reused.
     */
    private void initNextId() {
        Set<Long> keys = downloads.keySet();
        nextId = keys.isEmpty() ? 0 : Collections.max(keys) + 1;
    }

    /**
     * Thrown by getById and getByUrl when nothing matches; it is unchecked, so callers need no
     * throws clause.
     */
    public static class DownloadNotFoundException extends RuntimeException {
    }

    private DbExecutor executor;

    /**
     * In-memory mirror of the table, keyed by download id; after construction it is read and
     * written only under SyncLock.LOCK.
     */
    private Map<Long, DownloadItem> downloads;

    /**
     * Loading must run before initNextId, which reads the map's keys. The constructor is private
     * and is reached through DaoFactory's reflection.
     */
    private DownloadDao() {
        downloads = new HashMap<Long, DownloadItem>();
        executor = DbExecutor.getInstance();

        loadDownloads();
        initNextId();
    }

    private void loadDownloads() {
        // Select all data
        List<DownloadItem> result = queryAll();

        // Initialize data structures
        for (DownloadItem i : result)
            downloads.put(i.getDownloadId(), i);
    }

    /**
     * Reads every column of every row on the helper's single handle and leaves the row conversion
     * to DownloadMapper.
     */
    private List<DownloadItem> queryAll() {
        SQLiteDatabase database = DbHelper.getInstance().getReadableDatabase();

        Cursor cursor = database.query("download", null, null, null, null, null, null);
        List<DownloadItem> result = DownloadMapper.fromCursor(cursor);
        return result;
    }

    /**
     * A download with zero downloaded bytes can be resumed, and so can one with stored parts.
     * Otherwise it needs file rows, and a file blocks resuming only when it has downloaded bytes,
     * does not allow resuming and is not finished.
     */
    public boolean canResume(DownloadItem dItem) {
        // The parts and files DAOs take this same lock in their own methods, so their data cannot
        // change between the checks below; re-entering the lock is allowed.
        synchronized (SyncLock.LOCK) {
            if (dItem.getDownloadedBytes() == 0)
                return true;

            if (DaoFactory.getDownloadPartsDao().containsDownload(dItem.getDownloadId()))
                return true;
            if (!DaoFactory.getDownloadFilesDao().containsDownload(dItem.getDownloadId()))
                return false;

            for (DownloadFile item : DaoFactory.getDownloadFilesDao().getByDownloadId(dItem.getDownloadId()))
                if ((item.getDownloadedBytes() > 0) && !item.isResumeAllowed() && !item.isFinished())
                    return false;
        }

        return true;
    }

    public boolean containsId(long id) {
        synchronized (SyncLock.LOCK) {
            return downloads.containsKey(id);
        }
    }

    /**
     * Matches the URL against each item's URL with a linear scan. A null URL
     * would throw.
     */
    public boolean containsUrl(String url) {
        synchronized (SyncLock.LOCK) {
            for (DownloadItem download : downloads.values())
                if (download.getUrl().equals(url))
                    return true;
        }
        return false;
    }

    /**
     * Matches the path against each item's file path with a linear scan.
     */
    public boolean containsPath(String path) {
        synchronized (SyncLock.LOCK) {
            for (DownloadItem download : downloads.values())
                if (download.getFilePath().equals(path))
                    return true;
        }
        return false;
    }

    public int count() {
        synchronized (SyncLock.LOCK) {
            return downloads.size();
        }
    }

    /**
     * The map entry goes at once. The row, parts and files go later, when the executor runs
     * DeleteDownloadOp. An id that is not in the map still schedules the delete.
     */
    public void removeById(long downloadId) {
        synchronized (SyncLock.LOCK) {
            downloads.remove(downloadId);
            executor.schedule(new DeleteDownloadOp(downloadId));
        }
    }

    /**
     * Delegates by id; the nested lock is the same monitor.
     */
    public void remove(DownloadItem dItem) {
        synchronized (SyncLock.LOCK) {
            removeById(dItem.getDownloadId());
        }
    }

    /**
     * count() takes the same lock again, which the reentrant monitor allows.
     */
    public boolean hasDownloads() {
        synchronized (SyncLock.LOCK) {
            int downloadsCount = count();
            return downloadsCount > 0;
        }
    }

    /**
     * Proceeds only when the item's current id is not already a key. It then replaces that id with
     * a freshly allocated one, which the caller's object also keeps, and stores the result of
     * copy(). The insert row is built from the stored copy. When the id is already a key, the
     * method only logs and changes nothing.
     */
    public void insert(DownloadItem item) {
        synchronized (SyncLock.LOCK) {
            if (!downloads.containsKey(item.getDownloadId())) {
                item.setDownloadId(allocateId());
                item = item.copy();

                downloads.put(item.getDownloadId(), item);
                executor.schedule(new InsertOperation("download", DownloadMapper.toValues(item)));
            }
            else {
                Logger.debug(TAG, "Download id already exists: " + item.getDownloadId() + ". Insert failed.");
            }
        }
    }

    /**
     * The exception is thrown after the lock is released, and only when the id is absent.
     */
    public DownloadItem getById(long id) {
        synchronized (SyncLock.LOCK) {
            if (downloads.containsKey(id))
                return downloads.get(id).copy();
        }

        throw new DownloadNotFoundException();
    }

    /**
     * Returns a copy of the first item whose URL matches. Throws DownloadNotFoundException
     * when none does.
     */
    public DownloadItem getByUrl(String url) {
        synchronized (SyncLock.LOCK) {
            for (DownloadItem item : downloads.values())
                if (item.getUrl().equals(url))
                    return item.copy();
        }

        throw new DownloadNotFoundException();
    }

    /**
     * The list is a new ArrayList filled while the lock is held, so later additions to or removals
     * from the map do not alter it.
     */
    public List<DownloadItem> getAll() {
        ArrayList<DownloadItem> result;

        synchronized (SyncLock.LOCK) {
            Collection<DownloadItem> copy = downloads.values();
            result = new ArrayList<>(copy.size());
            for (DownloadItem i : copy)
                result.add(i.copy());
        }

        return result;
    }

    /**
     * Linear scan that collects copies of the matching items in HashMap iteration order, which is
     * unspecified; the list is empty when nothing matches.
     */
    public List<DownloadItem> getByStatus(int status) {
        List<DownloadItem> result;

        synchronized (SyncLock.LOCK) {
            Collection<DownloadItem> items = downloads.values();
            result = new ArrayList<>(items.size());

            for (DownloadItem i : items) {
                if (i.getStatus() == status)
                    result.add(i.copy());
            }
        }

        return result;
    }

    /**
     * Speed lives only in memory. Nothing is scheduled, so the value is not kept across restarts.
     * Unknown ids are ignored.
     */
    public void setSpeedInMemory(long downloadId, long newSpeed) {
        synchronized (SyncLock.LOCK) {
            DownloadItem item = downloads.get(downloadId);
            if (item != null) {
                item.setSpeed(newSpeed);
            }
        }
    }

    /**
     * Updates the map item and schedules a write. An id that is not in the map is ignored, and
     * nothing reaches the database.
     */
    public void updateDownloaded(long downloadId, long newDownloaded) {
        synchronized (SyncLock.LOCK) {
            DownloadItem item = downloads.get(downloadId);
            if (item != null) {
                item.setDownloadedBytes(newDownloaded);
                executor.schedule(new UpdateDownloadedOp(downloadId, newDownloaded));
            }
        }
    }

    /**
     * In-memory counterpart of updateDownloaded; the table keeps the old value until
     * updateDownloaded runs.
     */
    public void setDownloadedInMemory(long downloadId, long newDownloaded) {
        synchronized (SyncLock.LOCK) {
            DownloadItem item = downloads.get(downloadId);
            if (item != null) {
                item.setDownloadedBytes(newDownloaded);
            }
        }
    }

    public void updatePath(long downloadId, String newPath) {
        synchronized (SyncLock.LOCK) {
            DownloadItem item = downloads.get(downloadId);
            if (item != null) {
                item.setFilePath(newPath);
                executor.schedule(new UpdatePathOp(downloadId, newPath));
            }
        }
    }

    /**
     * Same pattern as updatePath: memory first, then a scheduled single-column write. Unknown ids
     * are skipped.
     */
    public void updateSize(long downloadId, long newSize) {
        synchronized (SyncLock.LOCK) {
            DownloadItem item = downloads.get(downloadId);
            if (item != null) {
                item.setSize(newSize);
                executor.schedule(new UpdateSizeOp(downloadId, newSize));
            }
        }
    }

    /**
     * Derives the error code. STATUS_FAILED gets DownloadManager.ERROR_UNKNOWN, and any other
     * status gets 0, which clears a previous error; for example, updateStatus(id,
     * STATUS_SUCCESSFUL) stores errorCode 0.
     */
    public void updateStatus(long downloadId, int newStatus) {
        synchronized (SyncLock.LOCK) {
            updateStatusAndError(downloadId, newStatus, newStatus == DownloadManager.STATUS_FAILED ? DownloadManager.ERROR_UNKNOWN : 0);
        }
    }

    /**
     * Memory and database receive the same status and error pair; ids that are not in the map are
     * skipped.
     */
    public void updateStatusAndError(long downloadId, int newStatus, int newError) {
        synchronized (SyncLock.LOCK) {
            DownloadItem item = downloads.get(downloadId);
            if (item != null) {
                item.setStatusAndError(newStatus, newError);
                executor.schedule(new UpdateStatusOp(downloadId, newStatus, newError));
            }
        }
    }
}
