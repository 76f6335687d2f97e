/*
 * Updates the rows of a table that match a where clause with placeholders. The constructors accept
 * one long, a long array or strings, and all of them end in String arguments. When no row matches,
 * a debug line is logged under the caller-supplied tag instead of an error being raised.
 */
package app.db.op;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.db.DbExecutor.DbOperation;
import app.log.Logger;

import java.util.Arrays;

public class UpdateOperation implements DbOperation {

	private String tag;
	private String table;
	private String whereClause;
	private String[] whereArgs;
	private ContentValues values;

	public UpdateOperation(String tag, String table, String whereClause, long whereArg, ContentValues values){
		this(tag, table, whereClause, new long[]{whereArg}, values);
	}

	public UpdateOperation(String tag, String table, String whereClause, long[] whereArgs, ContentValues values){
		this(tag, table, whereClause, toStringArray(whereArgs), values);
	}

	public UpdateOperation(String tag, String table, String whereClause, String[] whereArgs, ContentValues values){
		this.tag = tag;
		this.table = table;
		this.whereClause = whereClause;
		this.whereArgs = whereArgs;
		this.values = values;
	}

	/**
	 * SQLiteDatabase.update binds String arguments, so each long becomes its decimal string, e.g.
	 * {5, 12} gives {"5", "12"}.
	 */
	private static String[] toStringArray(long[] numbers){
		String[] arr = new String[numbers.length];
		for(int i= 0; i< numbers.length; i++){
			arr[i] = Long.toString(numbers[i]);
		}
		return arr;
	}

	@Override
	public void apply(SQLiteDatabase db) {
		int rowsUpdated = db.update(table, values, whereClause, whereArgs);

		// Zero means no row matched the clause; this is logged only and does not stop the batch.
		if (rowsUpdated == 0) {
			Logger.debug(tag, "Update failed for Id == " + Arrays.toString(whereArgs));
		}
	}

}
