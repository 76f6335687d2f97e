package app.db.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.torrent.dm.info.PieceRange;

public class ChunkMapper {
    /**
     * Reads seven columns by position. An empty cursor yields an empty list, and the cursor is
     * closed when done.
     */
    public static List<PieceRange> fromCursor(Cursor cursor) {
        List<PieceRange> chunks = new ArrayList<>(cursor.getCount());

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            long id = cursor.getLong(0);
            long downloadId = cursor.getLong(1);
            long chunkStart = cursor.getLong(2);
            long chunkPos = cursor.getLong(3);
            long chunkSize = cursor.getLong(4);
            long chunkOff = cursor.getLong(5);
            long downloaded = cursor.getLong(6);

            chunks.add(new PieceRange(
                    id,
                    downloadId,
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
    public static ContentValues toValues(PieceRange chunk) {
        ContentValues values = new ContentValues();

        // This id is also the key ChunkCollection looks chunks up by.
        values.put("id", chunk.getFirst());
        values.put("partId", chunk.getLast());
        values.put("chunkStart", chunk.getCount());
        values.put("chunkPos", chunk.getDone());
        values.put("chunkSize", chunk.getTotal());
        values.put("nextChunkOff", chunk.getSize());
        values.put("downloaded", chunk.getPriority());

        return values;
    }
}
