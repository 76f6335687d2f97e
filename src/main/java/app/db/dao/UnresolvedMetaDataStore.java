/*
 * Keeps unresolved torrent metadata in a map keyed by TorrentId and mirrors it to the
 * unresolvedTorrentMetaData SQLite table. The private constructor fills the map from the table
 * once. After that, remove, clear and add change the map immediately and schedule the matching
 * delete, clear or insert on DbExecutor, so table writes happen later and off the caller's path.
 * The static onCreate and onUpgrade define the schema. The public methods are synchronized on the
 * instance, and entries are copied on the way in and out.
 */
package app.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.db.DbExecutor;
import app.db.DbExecutor.DbOperation;
import app.db.op.ClearTableOperation;
import app.db.op.DeleteWhereOperation;
import app.db.op.InsertOperation;
import app.log.Logger;
import app.db.DbHelper;
import app.db.mapping.MetaDataMapper;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;
import valnonix.apps.torrent.torrentmanager.pojo.UnresolvedTorrentMetaData;

public class UnresolvedMetaDataStore {
    private static final String TAG = "e";

    private Map<TorrentId,UnresolvedTorrentMetaData> metaDataById = new HashMap<>();
    private DbExecutor executor = DbExecutor.getInstance();

    /**
     * The table is read on the constructing thread before any public method can run.
     */
    private UnresolvedMetaDataStore() {
        loadAll();
    }

    //region DB schema
    private static void dropTable(SQLiteDatabase db) {
        Logger.verbose(TAG,"Dropping table for " + TAG);
        db.execSQL("DROP TABLE IF EXISTS unresolvedTorrentMetaData");
    }

    private static void createTable(SQLiteDatabase db) {
        Logger.verbose(TAG,"Creating table for " + TAG);
        db.execSQL("CREATE TABLE unresolvedTorrentMetaData (" +
                "torrentId INTEGER PRIMARY KEY," +
                "torrentUri TEXT NOT NULL);");
    }

    public static void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is rebuilt only when oldVersion is below 1, which discards its rows; an
        // upgrade from 1 to 2, for example, leaves the table untouched.
        if (1 > oldVersion) {
            dropTable(db);
            createTable(db);
        }
    }
    //endregion

    //region Load&modify operations
    private void loadAll() {
        List<UnresolvedTorrentMetaData> entries = queryAll();
        for (UnresolvedTorrentMetaData entry : entries) {
            // torrentId is the primary key, so each id appears at most once.
            metaDataById.put(entry.getTorrentId(), entry);
        }
    }

    private List<UnresolvedTorrentMetaData> queryAll() {
        DbHelper dbh = DbHelper.getInstance();
        SQLiteDatabase db = dbh.getReadableDatabase();
        // The null column list selects all columns. MetaDataMapper reads them by position, relying
        // on the declared order torrentId, torrentUri.
        Cursor c = db.query("unresolvedTorrentMetaData", null, null, null, null, null, null);
        return MetaDataMapper.fromCursor(c);
    }

    private DbOperation deleteOperation(TorrentId torrentId) {
        return new DeleteWhereOperation(
                "unresolvedTorrentMetaData",
                "torrentId",
                torrentId.getNativeTorrentId());
    }

    private DbOperation insertOperation(UnresolvedTorrentMetaData metaData) {
        return new InsertOperation("unresolvedTorrentMetaData", MetaDataMapper.toValues(metaData));
    }
    //endregion

    public synchronized void remove(TorrentId torrentId) {
        // The delete is scheduled only for ids present in the map, so the table stays in step only
        // while map and table began equal.
        if (metaDataById.containsKey(torrentId)) {
            metaDataById.remove(torrentId);
            executor.schedule(deleteOperation(torrentId));
        }
    }

    public synchronized void clear() {
        metaDataById.clear();
        executor.schedule(new ClearTableOperation("unresolvedTorrentMetaData"));
    }

    public synchronized void add(UnresolvedTorrentMetaData metaData) {
        // An existing id is left as is rather than replaced. The copy, not the argument, is both
        // stored and inserted.
        if (!metaDataById.containsKey(metaData.getTorrentId())) {
            metaData = metaData.copy();
            metaDataById.put(metaData.getTorrentId(), metaData);
            executor.schedule(insertOperation(metaData));
        }
    }

    public synchronized List<UnresolvedTorrentMetaData> getAll() {
        // Values are copied so callers cannot change stored entries through the result. Their
        // order follows HashMap iteration and is unspecified.
        Collection<UnresolvedTorrentMetaData> metaDataItems =  metaDataById.values();
        List<UnresolvedTorrentMetaData> items = new ArrayList<>(metaDataItems.size());
        for (UnresolvedTorrentMetaData metaData : metaDataItems) {
            items.add(metaData.copy());
        }
        return items;
    }
}
