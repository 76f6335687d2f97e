/*
 * Hands out one lazily built instance of each DAO type, shared across the process. Each getter is
 * synchronized on the class, checks its static field and builds the DAO only on the first call, so
 * two threads calling at once cannot create two instances. Building goes through reflection
 * because the shown DAO classes declare private no-argument constructors. A DAO whose constructor
 * calls another getter, as the files and parts DAOs do for the download DAO, re-enters the same
 * class lock on the same thread, which Java allows.
 */
package app.db;

import app.db.dao.DownloadDao;
import app.db.dao.DownloadFilesDao;
import app.db.dao.DownloadPartsDao;
import app.db.dao.RemoveOperationDao;
import app.db.dao.UnresolvedMetaDataStore;

import java.lang.reflect.Constructor;

public class DaoFactory {
    private static DownloadDao downloadDao;
    private static DownloadPartsDao downloadPartsDao;
    private static DownloadFilesDao downloadFilesDao;
    private static UnresolvedMetaDataStore unresolvedMetaDataStore;
    private static RemoveOperationDao removeOperationDao;

    /**
     * setAccessible opens the private constructor. Any failure, including one thrown inside the
     * constructor, is wrapped in an unchecked RuntimeException. The caller's field then stays
     * null, so a later call tries again.
     */
    private static <DaoType> DaoType createDao(Class<DaoType> daoClass) {
        DaoType dao;
        try {
            Constructor<DaoType> daoConstructor = daoClass.getDeclaredConstructor();
            daoConstructor.setAccessible(true);
            dao = daoConstructor.newInstance();
        }
        catch (Exception e) {
            throw new RuntimeException("Unable to create DAO, because of exception", e);
        }

        return dao;
    }

    public synchronized static DownloadDao getDownloadDao() {
        if (downloadDao == null) {
            downloadDao = createDao(DownloadDao.class);
        }
        return downloadDao;
    }

    public synchronized static DownloadFilesDao getDownloadFilesDao() {
        if (downloadFilesDao == null) {
            downloadFilesDao = createDao(DownloadFilesDao.class);
        }
        return downloadFilesDao;
    }

    public synchronized static DownloadPartsDao getDownloadPartsDao() {
        if (downloadPartsDao == null) {
            downloadPartsDao = createDao(DownloadPartsDao.class);
        }
        return downloadPartsDao;
    }

    public synchronized static UnresolvedMetaDataStore getUnresolvedMetaDataStore() {
        if (unresolvedMetaDataStore == null) {
            unresolvedMetaDataStore = createDao(UnresolvedMetaDataStore.class);
        }
        return unresolvedMetaDataStore;
    }

    public synchronized static RemoveOperationDao getRemoveOperationDao() {
        if (removeOperationDao == null) {
            removeOperationDao = createDao(RemoveOperationDao.class);
        }
        return removeOperationDao;
    }
}
