/*
 * Provides one shared static monitor object that code in different classes can synchronize on.
 */
package app.db.sync;

public class SyncLock {
    public static final Object LOCK = new Object();
}
