/*
 * Inserts one row of ContentValues into a table, replacing any existing row that conflicts on a
 * unique constraint. A failure that SQLite reports through its return value is logged instead of
 * thrown.
 */
package app.db.op;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbExecutor.DbOperation;
import app.log.Logger;

public class InsertOperation implements DbOperation {

	private static final String TAG = "c";

	private String table;
	private ContentValues values;

	public InsertOperation(String table, ContentValues values) {
		this.table = table;
		this.values = values;
	}

	@Override
	public void apply(SQLiteDatabase db) {

		// A -1 row id is only logged, so it does not abort the executor's batch; exceptions still
		// propagate to the executor.
		long rowId = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);

		boolean success = rowId != -1;
		if (!success) {
			Logger.debug(TAG, "Insert failed for contentValues == { " + values + " }");
		}
	}

}
