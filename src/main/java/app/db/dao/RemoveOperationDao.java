/*
 * Stores pending torrent removal operations, one per torrent hash, in a map that is loaded from
 * the "torrentRemoveOperation" table at construction and mirrored to it through DbExecutor. Unlike
 * the download DAOs, it does not use SyncLock.LOCK; its public methods synchronize on the DAO
 * instance. Additions and removals change the map first and then schedule an insert or delete, and
 * getAll hands out copies.
 */
package app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbHelper;
import app.db.mapping.RemoveOperationMapper;

import app.db.DbExecutor;
import app.db.op.DeleteWhereOperation;
import app.db.op.InsertOperation;
import app.log.Logger;

import valnonix.apps.torrent.torrentmanager.pojo.TorrentRemoveOperation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoveOperationDao {
    /**
     * torrentHash is the primary key, so the table holds at most one operation per hash.
     * torrentFilePaths is a BLOB whose encoding is left to RemoveOperationMapper.
     */
    private static void createTable(SQLiteDatabase database) {
        Logger.verbose(TAG, "Creating table for " + TAG);

        StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append("torrentRemoveOperation").append(" (");

        builder.append("torrentHash").append(" TEXT PRIMARY KEY,");

        builder.append("torrentFilePaths").append(" BLOB");

        builder.append(");");

        database.execSQL(builder.toString());
    }

    private static void dropTable(SQLiteDatabase database) {
        Logger.verbose(TAG, "Dropping table for " + TAG);

        String statement = "DROP TABLE IF EXISTS torrentRemoveOperation";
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

    private static final String TAG = "d";

    /**
     * Keyed by hash, matching the table's primary key.
     */
    private Map<String, TorrentRemoveOperation> operations;
    private DbExecutor executor;

    private DbExecutor.DbOperation buildInsertOperation(TorrentRemoveOperation op) {
        return new InsertOperation("torrentRemoveOperation", RemoveOperationMapper.toValues(op));
    }

    private DbExecutor.DbOperation buildDeleteOperation(String hash) {
        return new DeleteWhereOperation("torrentRemoveOperation", "torrentHash", hash);
    }

    private RemoveOperationDao() {
        operations = new HashMap<String, TorrentRemoveOperation>();
        executor = DbExecutor.getInstance();

        loadOperations();
    }

    private void loadOperations() {
        List<TorrentRemoveOperation> list = queryAll();

        for (TorrentRemoveOperation op : list)
            operations.put(op.getHash(), op);
    }

    private List<TorrentRemoveOperation> queryAll() {
        SQLiteDatabase database = DbHelper.getInstance().getReadableDatabase();

        Cursor cursor = database.query("torrentRemoveOperation", null, null, null, null, null, null);
        List<TorrentRemoveOperation> result = RemoveOperationMapper.fromCursor(cursor);

        return result;
    }

    /**
     * A hash that is not in the map changes nothing and schedules no delete.
     */
    public synchronized void removeByHash(String hash) {
        if (operations.containsKey(hash)) {
            operations.remove(hash);
            executor.schedule(buildDeleteOperation(hash));
        }
    }

    /**
     * A hash that is already present is ignored, so the first operation stored for a hash stays.
     * The map and the insert both use the same copy.
     */
    public synchronized void add(TorrentRemoveOperation operation) {
        if (!operations.containsKey(operation.getHash())) {
            TorrentRemoveOperation op = operation.copy();
            operations.put(op.getHash(), op);
            executor.schedule(buildInsertOperation(op));
        }
    }

    /**
     * Each call builds a new list of copies, in HashMap order, which is unspecified.
     */
    public synchronized List<TorrentRemoveOperation> getAll() {
        Collection<TorrentRemoveOperation> collection = operations.values();
        ArrayList<TorrentRemoveOperation> result = new ArrayList<TorrentRemoveOperation>(collection.size());
        for (TorrentRemoveOperation i : collection)
            result.add(i.copy());
        return result;
    }
}
