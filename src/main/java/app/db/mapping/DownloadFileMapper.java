/*
 * Turns a query result into DownloadFile objects, one per row and in cursor order. The caller
 * hands the cursor over and must not use it afterwards, because fromCursor closes it.
 */
package app.db.mapping;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.torrent.dm.info.DownloadFile;

public class DownloadFileMapper {
    /**
     * Reads columns by position 0 to 7, so the query must select them in this order. An empty
     * cursor gives an empty list, and the cursor is closed either way.
     */
    public static List<DownloadFile> fromCursor(Cursor cursor) {
        List<DownloadFile> files = new ArrayList<>();

        // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
        // runs.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
        {
            long downloadId = cursor.getLong(0);
            long fileId = cursor.getLong(1);
            String url = cursor.getString(2);
            String filename = cursor.getString(3);
            long downloaded = cursor.getLong(4);
            long size = cursor.getLong(5);
            // Flags are stored as integers, and any nonzero value counts as true.
            boolean resumeAllowed = cursor.getLong(6) != 0;
            boolean finished = cursor.getLong(7) != 0;

            // The arguments follow the DownloadFile constructor's order: the two ids, then url and
            // name, then the two byte counts, then the two flags.
            files.add(new DownloadFile(downloadId,fileId,url,filename,downloaded,size,resumeAllowed,finished));
        }

        cursor.close();
        return files;
    }
}
