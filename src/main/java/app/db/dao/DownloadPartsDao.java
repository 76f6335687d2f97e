/*
 * Tracks the byte-range parts of downloads in memory, grouped by download id, and mirrors inserts,
 * updates and deletes to "download_parts" through DbExecutor. Like the files DAO, it loads all
 * rows in its constructor and drops parts whose download id is missing from DownloadDao. add and
 * updatePart consult the collection first, so a part is inserted only when absent and updated only
 * when present. hasManyPendingWrites reports whether the executor's queue has grown past a fixed
 * threshold.
 */
package app.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DaoFactory;
import app.db.DbHelper;
import app.db.collection.DownloadPartCollection;
import app.db.mapping.DownloadPartMapper;
import app.db.sync.SyncLock;

import app.db.DbExecutor;
import app.db.op.DeleteWhereOperation;
import app.db.op.InsertOperation;
import app.db.op.UpdateOperation;

import valnonix.apps.torrent.dm.info.DownloadItem;
import valnonix.apps.torrent.dm.info.DownloadPart;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadPartsDao {

    /**
     * Threshold for hasManyPendingWrites. More than 50 pending executor operations, meaning 51 or
     * more, counts as many.
     */
    private static final int MANY_PENDING_WRITES = 50;

    /**
     * Updates the one row picked by the (id, partId) key from toKey. Only chunkStart, chunkPos and
     * downloaded are written, so chunkSize and nextChunkOff keep the values they had at insert.
     */
    private static class UpdatePartOp extends UpdateOperation {
        private static final String TAG = "c$a";

        public UpdatePartOp(DownloadPart part) {
            super(TAG, "download_parts", "id" + "=? AND " + "partId" + "=?", toKey(part), buildValues(part));
        }

        private static ContentValues buildValues(DownloadPart part) {
            ContentValues values = new ContentValues(2);
            values.put("chunkStart", part.getChunkStart());
            values.put("chunkPos", part.getChunkPosition());
            values.put("downloaded", part.getDownloadedBytes());
            return values;
        }
    }

    private DownloadPartCollection memoryStore;
    private DbExecutor executor;
    /**
     * Used only during construction, for the orphan check.
     */
    private DownloadDao downloadDao;

    /**
     * Drops parts whose download id matches no stored download. The set deduplicates, so each dead id
     * is removed once.
     */
    private void removeOrphans() {
        List<DownloadPart> allChunks = getAll();
        List<DownloadItem> allDownloads = downloadDao.getAll();

        Set<Long> deadDownloads = new HashSet<>(allChunks.size());
        for (DownloadPart chunk : allChunks)
            if (findDownload(allDownloads, chunk) == null)
                deadDownloads.add(chunk.getDownloadId());

        for (long deadKey : deadDownloads)
            removeByDownloadId(deadKey);
    }

    /**
     * Linear search by download id; null marks the part as orphaned.
     */
    private DownloadItem findDownload(List<DownloadItem> downloads, DownloadPart chunk) {
        for (DownloadItem item : downloads) {
            if (item.getDownloadId() == chunk.getDownloadId())
                return item;
        }
        return null;
    }

    /**
     * The composite key (id, partId) allows many parts per download but only one row per part id.
     */
    private static void createTable(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append("download_parts").append(" (");

        builder.append("id").append(" INTEGER NOT NULL,");
        builder.append("partId").append(" INTEGER NOT NULL,");

        builder.append("chunkStart").append(" INTEGER NOT NULL,");
        builder.append("chunkPos").append(" INTEGER NOT NULL,");
        builder.append("chunkSize").append(" INTEGER NOT NULL,");
        builder.append("nextChunkOff").append(" INTEGER NOT NULL,");
        builder.append("downloaded").append(" INTEGER NOT NULL,");

        builder.append("PRIMARY KEY (").append("id").
                append(", ").append("partId").append(")");

        builder.append(");");

        database.execSQL(builder.toString());
    }

    private static void dropTable(SQLiteDatabase database) {
        String statement = "DROP TABLE IF EXISTS download_parts";
        database.execSQL(statement);
    }

    public static void onCreate(SQLiteDatabase database) {
        createTable(database);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 1) {
            dropTable(database);
            createTable(database);
        }
    }

    /**
     * Order matters: the collection and executor must exist before loading, and loading must
     * finish before removeOrphans reads getAll.
     */
    private DownloadPartsDao() {
        memoryStore = new DownloadPartCollection();
        executor = DbExecutor.getInstance();
        downloadDao = DaoFactory.getDownloadDao();

        loadFromDatabase();
        removeOrphans();
    }

    private void loadFromDatabase() {
        List<DownloadPart> chunks = queryAll();
        for (DownloadPart chunk : chunks)
            memoryStore.add(chunk);
    }

    private static List<DownloadPart> queryAll() {
        SQLiteDatabase database = DbHelper.getInstance().getReadableDatabase();

        Cursor cursor = database.query("download_parts", null, null, null, null, null, null);
        List<DownloadPart> result = DownloadPartMapper.fromCursor(cursor);

        return result;
    }

    /**
     * The key is (download id, part id). It matches the where clause "id=? AND partId=?".
     */
    private static long[] toKey(DownloadPart chunk) {
        return new long[] {chunk.getDownloadId(), chunk.getPartId()};
    }

    public List<DownloadPart> getAll() {
        synchronized (SyncLock.LOCK) {
            return memoryStore.getAll();
        }
    }

    /**
     * Drops every part of the download from memory and schedules one DELETE on the id column.
     * DownloadDao's delete operation also triggers this method.
     */
    public void removeByDownloadId(long downloadId) {
        synchronized (SyncLock.LOCK) {
            memoryStore.removeKey(downloadId);
            executor.schedule(new DeleteWhereOperation("download_parts", "id", downloadId));
        }
    }

    public boolean containsDownload(long downloadId) {
        synchronized (SyncLock.LOCK) {
            return memoryStore.containsId(downloadId);
        }
    }

    public List<DownloadPart> getByDownloadId(long downloadId) {
        synchronized (SyncLock.LOCK) {
            return memoryStore.collectByKey(downloadId);
        }
    }

    /**
     * A part the collection already contains, as judged by its contains method, is ignored and
     * produces no insert.
     */
    public void add(DownloadPart chunk) {
        synchronized (SyncLock.LOCK) {
            if (!memoryStore.contains(chunk)) {
                memoryStore.add(chunk);
                executor.schedule(new InsertOperation("download_parts", DownloadPartMapper.toValues(chunk)));
            }
        }
    }

    /**
     * Unknown parts are ignored. Known ones are replaced in memory and then rewritten in the
     * table.
     */
    public void updatePart(DownloadPart chunk) {
        synchronized (SyncLock.LOCK) {
            if (memoryStore.contains(chunk)) {
                memoryStore.replace(chunk);
                executor.schedule(new UpdatePartOp(chunk));
            }
        }
    }

    /**
     * Reads the executor's pending count while holding the shared lock, so the check lines up with
     * writes scheduled under that lock.
     */
    public boolean hasManyPendingWrites() {
        synchronized (SyncLock.LOCK) {
            return executor.pendingCount() > MANY_PENDING_WRITES;
        }
    }
}
