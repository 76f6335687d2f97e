/*
 * Deletes the rows of one table whose given column equals a value, with the long constructor
 * turning the number into its decimal string first.
 */
package app.db.op;

import android.database.sqlite.SQLiteDatabase;

import app.db.DbExecutor.DbOperation;

public class DeleteWhereOperation implements DbOperation {

	private String table;
	private String column;
	private String value;

	public DeleteWhereOperation(String table, String column, long value) {
		this(table, column, Long.toString(value));
	}

	public DeleteWhereOperation(String table, String column, String value) {
		this.table = table;
		this.column = column;
		this.value = value;
	}

	@Override
	public void apply(SQLiteDatabase db) {
		// Only the value is bound as an argument; the table and column go into the SQL text as
		// given. For column "id" and value 7, the where clause is "id=?" with arguments {"7"}.
		String where = column + "=?";
		db.delete(table, where, new String[]{value});
	}

}
