/*
 * Owns the SQLite connection for "database.db" at schema version 1 and lets each DAO create or
 * upgrade its own table. getInstance builds the helper once. Both database getters return one
 * cached writable handle, which is opened on first use and dropped by close so that the next
 * getter call reopens it. onCreate and onUpgrade hand the same database to the five DAO classes in
 * a fixed order.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.dao.DownloadDao;
import app.db.dao.DownloadFilesDao;
import app.db.dao.DownloadPartsDao;
import app.db.dao.RemoveOperationDao;
import app.db.dao.UnresolvedMetaDataStore;

import app.log.Logger;

import valnonix.apps.torrent.application.MyApplication;

public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = DbHelper.class.getSimpleName();

    private static DbHelper instance;
    /**
     * Static and shared by readers and writers; null means the handle has not been opened yet or
     * was closed.
     */
    private static SQLiteDatabase database;

    private DbHelper() {
        super(MyApplication.getInstance(), "database.db", null, 1);
    }

    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    private void ensureDatabase() {
        if (database == null) {
            database = super.getWritableDatabase();
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        ensureDatabase();
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.verbose(TAG, "DbHelper.onCreate");
        DownloadDao.onCreate(db);
        DownloadPartsDao.onCreate(db);
        DownloadFilesDao.onCreate(db);
        UnresolvedMetaDataStore.onCreate(db);
        RemoveOperationDao.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.verbose(TAG, "DbHelper.onUpgrade from version: " + oldVersion + ", to version: " + newVersion);
        DownloadDao.onUpgrade(db, oldVersion, newVersion);
        DownloadPartsDao.onUpgrade(db, oldVersion, newVersion);
        DownloadFilesDao.onUpgrade(db, oldVersion, newVersion);
        UnresolvedMetaDataStore.onUpgrade(db, oldVersion, newVersion);
        RemoveOperationDao.onUpgrade(db, oldVersion, newVersion);
    }
}
