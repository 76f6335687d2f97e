/*
 * Runs database writes on one background worker thread, in batches. The database provider must be
 * set before getInstance is first called, and that first call creates the singleton and starts the
 * thread. schedule puts operations on a queue. The worker blocks until at least one operation is
 * waiting, takes everything pending as a batch and applies it inside one transaction. If the batch
 * fails, the operations are run again one by one outside a transaction, unless the disk is full,
 * in which case the batch is dropped.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.os.Process;

import app.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class DbExecutor extends Thread {

	private static final String TAG = DbExecutor.class.getSimpleName();

	/**
	 * Created lazily by getInstance and never replaced.
	 */
	private static DbExecutor instance;
	/**
	 * Set only while still null, so the first non-null provider that is set stays for good.
	 */
	private static DbProvider databaseProvider;

	/**
	 * Unbounded blocking queue holding operations that have not yet been taken into a batch.
	 */
	private LinkedBlockingQueue<DbOperation> queue = new LinkedBlockingQueue<DbOperation>();

	public interface DbOperation {
		void apply(SQLiteDatabase db);
	}

	private DbExecutor() {
		start();
	}

	/**
	 * Fetches the database from the provider once per batch. endTransaction in the finally block
	 * commits only if setTransactionSuccessful was reached; otherwise it rolls back all of the
	 * batch's changes.
	 */
	private void executeBatch(List<DbOperation> batch) {

		SQLiteDatabase db = databaseProvider.getDatabase();

		boolean executeOpsRightAfterException = false;

		try {
			if (batch.size() >= 50)
				Logger.wtf(TAG, "Possible db operations overload. Pending operations: " + batch.size());

			db.beginTransaction();

			runOperations(db, batch);

			db.setTransactionSuccessful();

		} catch (Exception ex) {
			executeOpsRightAfterException = handleBatchFailure(ex);
		} finally {
			try {
				db.endTransaction();
			} catch (Exception e) {
				Logger.error(TAG, "Exception while closing transaction", e);
			}
		}
		// fall back to running the operations one by one outside the transaction
		if (executeOpsRightAfterException) {
			// Runs after the rollback and outside any transaction, so each operation commits on
			// its own and none is applied twice. An operation that fails again is skipped, so the
			// rest still run and the worker thread lives on.
			for (DbOperation operation : batch) {
				try {
					operation.apply(db);
				} catch (Exception e) {
					Logger.error(TAG, "Exception while executing operation one by one", e);
				}
			}
		}
	}

	/**
	 * An exception from any operation stops the loop, so the operations after it are skipped and
	 * the whole transaction is abandoned.
	 */
	private void runOperations(SQLiteDatabase database, List<DbOperation> operations) {
		for (DbOperation operation : operations) {
			operation.apply(database);
		}
	}

	/**
	 * The constructor calls start(), so the first successful call here also launches the worker
	 * thread.
	 */
	public synchronized static DbExecutor getInstance() {
		if (databaseProvider == null) {
			throw new RuntimeException("Database access must be set before scheduling operations");
		}
		if (instance == null) {
			instance = new DbExecutor();
		}
		return instance;
	}

	/**
	 * take() blocks until one operation arrives; drainTo then moves whatever else is queued
	 * without blocking. With 3 queued, first holds one, batch gets the other two, and the result
	 * lists all 3 in FIFO order.
	 */
	private List<DbOperation> takeBatch()
			throws InterruptedException {
		List<DbOperation> batch = new ArrayList<DbOperation>(pendingCount());

		DbOperation first = queue.take();
		queue.drainTo(batch);

		List<DbOperation> batchCopy = new ArrayList<DbOperation>(batch.size() + 1);
		batchCopy.add(first); /* we add the first element explicitly */
		batchCopy.addAll(batch); /* rest of the elements */

		return batchCopy;
	}

	/**
	 * Returns whether to retry one by one. A full disk returns false, so that batch's work is lost
	 * after the rollback.
	 */
	private boolean handleBatchFailure(Exception ex) {
		if (ex instanceof SQLiteFullException) {
			Logger.error(TAG, "Can't execute operations, because disk is full. Ignoring DB operations.", ex);
			return false;
		}
		Logger.error(TAG, "Can't execute operations in batch transaction. Fallback to one by one execution.", ex);
		return true;
	}

	public static synchronized void setDatabaseProvider(DbProvider dbProvider) {
		if (databaseProvider == null) {
			databaseProvider = dbProvider;
		}
	}

	/**
	 * Exits only through an InterruptedException thrown from take().
	 */
	private void processLoop() throws InterruptedException {
		while (true) {
			List<DbOperation> batch = takeBatch();
			executeBatch(batch);
		}
	}

	/**
	 * If the calling thread is interrupted while waiting, the operation is dropped and only a
	 * debug line is logged.
	 */
	public void schedule(DbOperation dbOp) {
		try {
			queue.put(dbOp);
		} catch (InterruptedException e) {
			Logger.debug(TAG, "Can't add DB operation - interrupted");
		}
	}

	/**
	 * Counts only queued operations, not the batch currently being applied.
	 */
	public int pendingCount() {
		return queue.size();
	}

	@Override
	public void run() {
		try {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			processLoop();
		} catch (InterruptedException e) {
			Logger.debug(TAG, "Db operations processing interrupted.");
		}
	}

	public static interface DbProvider {
		SQLiteDatabase getDatabase();
	}
}
