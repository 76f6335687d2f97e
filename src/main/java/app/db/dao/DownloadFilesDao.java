/*
 * Holds the per-file rows of downloads in memory, grouped by download id, and mirrors deletions to
 * the "download_files" table through DbExecutor. The constructor loads every row, then removes
 * entries whose download id is not known to DownloadDao, which DaoFactory therefore builds first.
 * Reads go to the in-memory collection under SyncLock.LOCK, and the only write path here is
 * deletion by download id.
 */
package app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DaoFactory;
import app.db.DbHelper;
import app.db.collection.DownloadFileCollection;
import app.db.mapping.DownloadFileMapper;
import app.db.sync.SyncLock;

import app.db.DbExecutor;
import app.db.op.DeleteWhereOperation;

import valnonix.apps.torrent.dm.info.DownloadItem;
import valnonix.apps.torrent.dm.info.DownloadFile;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadFilesDao {
    private DownloadFileCollection memoryStore;
    private DbExecutor executor;
    private DownloadDao downloadDao;

    /**
     * Orphan ids are gathered into a set first, so each is removed once however many files it has;
     * three files for a missing download 5 lead to a single removeByDownloadId(5).
     */
    private void removeOrphans() {
        List<DownloadFile> allFiles = getAll();
        List<DownloadItem> allDownloads = downloadDao.getAll();

        Set<Long> deadDownloads = new HashSet<>(allFiles.size());
        for (DownloadFile file : allFiles)
            if (findDownload(allDownloads, file) == null)
                deadDownloads.add(file.getDownloadId());

        for (long deadKey : deadDownloads)
            removeByDownloadId(deadKey);
    }

    /**
     * Linear search by id, so orphan removal costs files times downloads comparisons; null means
     * no download matches.
     */
    private DownloadItem findDownload(List<DownloadItem> downloads, DownloadFile file) {
        for (DownloadItem item : downloads) {
            if (item.getDownloadId() == file.getDownloadId())
                return item;
        }
        return null;
    }

    /**
     * The composite key (id, fileId) lets one download own many files but forbids two rows with
     * the same file id for it.
     */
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

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 1) {
            dropTable(database);
            createTable(database);
        }
    }

    /**
     * The fields must be set before loadFromDatabase and removeOrphans, which use memoryStore,
     * executor and downloadDao.
     */
    private DownloadFilesDao() {
        memoryStore = new DownloadFileCollection();
        executor = DbExecutor.getInstance();
        downloadDao = DaoFactory.getDownloadDao();

        loadFromDatabase();
        removeOrphans();
    }

    private void loadFromDatabase() {
        List<DownloadFile> files = queryAll();
        for (DownloadFile file : files)
            memoryStore.add(file);
    }

    private static List<DownloadFile> queryAll() {
        SQLiteDatabase database = DbHelper.getInstance().getReadableDatabase();

        Cursor cursor = database.query("download_files", null, null, null, null, null, null);
        List<DownloadFile> result = DownloadFileMapper.fromCursor(cursor);

        return result;
    }

    public List<DownloadFile> getAll() {
        synchronized (SyncLock.LOCK) {
            return memoryStore.getAll();
        }
    }

    /*
     * Returns finished files and total files
     */
    public long[] getProgressCounts(long downloadId) {
        // Both counts cover the files of one download; for three files of which two are finished,
        // the result is {2, 3}.
        long finishedFilesCount = 0;
        long totalFilesCount = 0;

        synchronized (SyncLock.LOCK) {
            List<DownloadFile> filesByDownload = getByDownloadId(downloadId);
            for (DownloadFile file : filesByDownload) {
                if (file.isFinished()) {
                    ++finishedFilesCount;
                }
                ++totalFilesCount;
            }
        }

        return new long[] {finishedFilesCount, totalFilesCount};
    }

    /**
     * Drops the group from memory at once and schedules the matching row delete. DownloadDao's
     * delete operation also reaches this method.
     */
    public void removeByDownloadId(long downloadId) {
        synchronized (SyncLock.LOCK) {
            memoryStore.removeKey(downloadId);
            executor.schedule(new DeleteWhereOperation("download_files", "id", downloadId));
        }
    }

    public boolean containsDownload(long downloadId) {
        synchronized (SyncLock.LOCK) {
            return memoryStore.containsId(downloadId);
        }
    }

    public List<DownloadFile> getByDownloadId(long downloadId) {
        synchronized (SyncLock.LOCK) {
            return memoryStore.collectByKey(downloadId);
        }
    }
}
