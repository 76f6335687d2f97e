/*
 * Deletes every row of the table named at construction when the executor applies it.
 */
package app.db.op;

import android.database.sqlite.SQLiteDatabase;

import app.db.DbExecutor.DbOperation;

public class ClearTableOperation implements DbOperation {

	private String table;

	public ClearTableOperation(String table) {
		this.table = table;
	}

	@Override
	public void apply(SQLiteDatabase db) {
		db.delete(table, null, null);
	}

}
