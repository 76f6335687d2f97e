/*
 * Converts download parts between database rows and DownloadPart objects: fromCursor reads query
 * rows and toValues builds the values for one row. The reader takes columns by position while the
 * writer names them. For a row to read back as it was written, the query must select id, partId,
 * chunkStart, chunkPos, chunkSize, nextChunkOff and downloaded in that order.
 */
package app.db.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.torrent.dm.info.DownloadPart;

public class DownloadPartMapper {
    /**
     * Reads seven columns by position. An empty cursor yields an empty list, and the cursor is
     * closed when done.
     */
    public static List<DownloadPart> fromCursor(Cursor cursor) {
        // The list is presized to the row count, so filling it needs no regrowth.
        List<DownloadPart> chunks = new ArrayList<>(cursor.getCount());

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            long downloadId = cursor.getLong(0);
            long partId = cursor.getLong(1);
            long chunkStart = cursor.getLong(2);
            long chunkPos = cursor.getLong(3);
            long chunkSize = cursor.getLong(4);
            // When the columns are selected in that order, column 5 is the value that toValues
            // writes as nextChunkOff.
            long chunkOff = cursor.getLong(5);
            long downloaded = cursor.getLong(6);

            chunks.add(new DownloadPart(
                    downloadId,
                    partId,
                    chunkStart,
                    chunkPos,
                    chunkSize,
                    chunkOff,
                    downloaded));
        }

        cursor.close();

        return chunks;
    }

    /**
     * Writes seven values per chunk. The key names are the table's columns, such as partId and
     * nextChunkOff, not the reader's variable names.
     */
    public static ContentValues toValues(DownloadPart chunk) {
        ContentValues values = new ContentValues();

        // The download id is also the key DownloadPartCollection looks parts up by.
        values.put("id", chunk.getDownloadId());
        values.put("partId", chunk.getPartId());
        values.put("chunkStart", chunk.getChunkStart());
        values.put("chunkPos", chunk.getChunkPosition());
        values.put("chunkSize", chunk.getChunkSize());
        values.put("nextChunkOff", chunk.getNextChunkOffset());
        values.put("downloaded", chunk.getDownloadedBytes());

        return values;
    }
}
