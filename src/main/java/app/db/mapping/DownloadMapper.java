package app.db.mapping;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.torrent.dm.info.DownloadKey;

public class DownloadMapper {
    /**
     * Reads columns by position 0 to 7, so the query must select them in this order. An empty
     * cursor gives an empty list, and the cursor is closed either way.
     */
    public static List<DownloadKey> fromCursor(Cursor cursor) {
        List<DownloadKey> downloads = new ArrayList<>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
        {
            long downloadId = cursor.getLong(0);
            long fileId = cursor.getLong(1);
            String uri = cursor.getString(2);
            String filename = cursor.getString(3);
            long size = cursor.getLong(4);
            long modified = cursor.getLong(5);
            // Flags are stored as integers, and any nonzero value counts as true.
            boolean completed = cursor.getLong(6) != 0;
            boolean active = cursor.getLong(7) != 0;

            downloads.add(new DownloadKey(downloadId,fileId,uri,filename,size,modified,completed,active));
        }

        cursor.close();
        return downloads;
    }
}
