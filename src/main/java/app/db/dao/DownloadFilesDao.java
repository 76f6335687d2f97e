package app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DaoFactory;
import app.db.DbHelper;
import app.db.collection.DownloadCollection;
import app.db.mapping.DownloadMapper;
import app.db.sync.SyncLock;

import app.db.DbExecutor;
import app.db.op.DeleteWhereOperation;

import valnonix.apps.torrent.dm.info.DownloadItem;
import valnonix.apps.torrent.dm.info.DownloadKey;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * In-memory cache of the download_files table. Rows are keyed by (id, fileId), and id is the
 * owning download's id.
 */
public class DownloadFilesDao {
    private DownloadCollection memoryStore;
    private DbExecutor notifier;
    private DownloadDao downloadDao;

    /**
     * Drops files whose download id has no download. The set removes each dead id once, even when
     * it has many files.
     */
    private void removeOrphans() {
        List<DownloadKey> allChunks = getAll();
        List<DownloadItem> allDownloads = downloadDao.getAll();

        Set<Long> deadDownloads = new HashSet<>(allChunks.size());
        for (DownloadKey chunk : allChunks)
            if (findDownload(allDownloads, chunk) == null)
                deadDownloads.add(chunk.getDownloadId());

        // Each call updates memory and schedules one delete for all of that download's rows.
        for (long deadKey : deadDownloads)
            removeByDownloadId(deadKey);
    }

    private DownloadItem findDownload(List<DownloadItem> downloads, DownloadKey chunk) {
        for (DownloadItem item : downloads) {
            if (item.getDownloadId() == chunk.getDownloadId())
                return item;
        }
        return null;
    }

    private static void createTable(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append("download_files").append(" (");

        builder.append("id").append(" INTEGER NOT NULL,");
        builder.append("fileId").append(" INTEGER NOT NULL,");

        builder.append("url").append(" TEXT NOT NULL,");
        builder.append("path").append(" TEXT NOT NULL,");

        builder.append("downloaded").append(" INTEGER NOT NULL,");
        builder.append("size").append(" INTEGER NOT NULL,");
        builder.append("resumeAllowed").append(" INTEGER NOT NULL,");
        builder.append("isDownloadFinished").append(" INTEGER NOT NULL,");

        builder.append("PRIMARY KEY (").append("id").
                append(", ").append("fileId").append(")");

        builder.append(");");

        database.execSQL(builder.toString());
    }

    private static void dropTable(SQLiteDatabase database) {
        String statement = "DROP TABLE IF EXISTS download_files";
        database.execSQL(statement);
    }

    public static void onCreate(SQLiteDatabase database) {
        createTable(database);
    }

    /**
     * Rebuilds the table, emptying it, only when upgrading from version 0.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 1) {
            dropTable(database);
            createTable(database);
        }
    }

    /**
     * DownloadDao must exist before removeOrphans, because orphans are judged against its loaded
     * downloads. Loading has to finish first, or nothing would be found to remove.
     */
    private DownloadFilesDao() {
        memoryStore = new DownloadCollection();
        notifier = DbExecutor.getInstance();
        downloadDao = DaoFactory.getDownloadDao();

        loadFromDatabase();
        removeOrphans();
    }

    private void loadFromDatabase() {
        List<DownloadKey> chunks = queryAll();
        for (DownloadKey chunk : chunks)
            memoryStore.add(chunk);
    }

    private static List<DownloadKey> queryAll() {
        SQLiteDatabase database = DbHelper.getInstance().getReadableDatabase();

        Cursor cursor = database.query("download_files", null, null, null, null, null, null);
        List<DownloadKey> result = DownloadMapper.fromCursor(cursor);

        return result;
    }

    public List<DownloadKey> getAll() {
        synchronized (SyncLock.LOCK) {
            return memoryStore.getAll();
        }
    }

    /*
     * Returns active files and total files
     */
    public long[] getProgressCounts(long downloadId) {
        long activeFilesCount = 0;
        long totalFilesCount = 0;

        synchronized (SyncLock.LOCK) {
            List<DownloadKey> filesByDownload = getByDownloadId(downloadId);
            for (DownloadKey chunk : filesByDownload) {
                if (chunk.isActive()) {
                    ++activeFilesCount;
                }
                ++totalFilesCount;
            }
        }

        return new long[] {activeFilesCount, totalFilesCount};
    }

    /**
     * Memory is cleared at once. The database delete by download id runs later on the executor.
     */
    public void removeByDownloadId(long downloadId) {
        synchronized (SyncLock.LOCK) {
            memoryStore.removeKey(downloadId);
            notifier.schedule(new DeleteWhereOperation("download_files", "id", downloadId));
        }
    }

    public boolean containsDownload(long downloadId) {
        synchronized (SyncLock.LOCK) {
            return memoryStore.containsId(downloadId);
        }
    }

    public List<DownloadKey> getByDownloadId(long downloadId) {
        synchronized (SyncLock.LOCK) {
            return memoryStore.collectByKey(downloadId);
        }
    }
}
