/*
 * Converts between DownloadItem objects and database rows. fromCursor reads every row by column
 * position and closes the cursor, while toValues builds ContentValues keyed by column name.
 */
package app.db.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.torrent.dm.info.DownloadItem;

public class DownloadMapper {
    public static List<DownloadItem> fromCursor(Cursor cursor) {
        List<DownloadItem> downloads = new ArrayList<>(cursor.getCount());

        // On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
        // is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
        {
            // Positions assume the columns come in the order id, path, url, downloaded, size,
            // status, errorCode. The constructor below takes status and errorCode before path.
            long id = cursor.getLong(0);
            String path = cursor.getString(1);
            String url = cursor.getString(2);
            long downloaded = cursor.getLong(3);
            long size = cursor.getLong(4);
            int status = cursor.getInt(5);
            int errorCode = cursor.getInt(6);

            downloads.add(new DownloadItem(id,status,errorCode,path,url,downloaded,size));
        }

        // The cursor is closed here, so callers must not use it afterwards.
        cursor.close();
        return downloads;
    }

    public static ContentValues toValues(DownloadItem download) {
        ContentValues values = new ContentValues();

        values.put("id",download.getDownloadId());
        values.put("path",download.getFilePath());
        values.put("url",download.getUrl());
        values.put("downloaded",download.getDownloadedBytes());
        values.put("size",download.getSize());
        values.put("status",download.getStatus());
        values.put("errorCode",download.getErrorCode());

        return values;
    }
}
