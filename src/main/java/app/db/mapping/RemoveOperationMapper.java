/*
 * Maps TorrentRemoveOperation to rows holding the torrent hash as text and the file path list
 * serialized into a blob through ObjectSerializer. fromCursor reverses this row by row and closes
 * the cursor.
 */
package app.db.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import app.serial.ObjectSerializer;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentRemoveOperation;

public class RemoveOperationMapper {
    private static List<String> decodeStringList(byte[] data) {
        // This is an unchecked cast. A blob that does not hold a List fails here with
        // ClassCastException, while non-String elements fail only when they are read as strings.
        return (List<String>) ObjectSerializer.deserialize(data);
    }

    public static List<TorrentRemoveOperation> fromCursor(Cursor cursor) {
        List<TorrentRemoveOperation> items = new ArrayList<>(cursor.getCount());

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String hash = cursor.getString(0);
            // Column 1 must hold the blob that toValues writes under torrentFilePaths.
            List<String> filePaths = decodeStringList(cursor.getBlob(1));
            items.add(new TorrentRemoveOperation(hash, filePaths));
        }

        cursor.close();

        return items;
    }

    private static byte[] encodeStringList(List<String> filePaths) {
        return ObjectSerializer.serialize(filePaths);
    }

    public static ContentValues toValues(TorrentRemoveOperation item) {
        ContentValues values = new ContentValues();

        values.put("torrentHash", item.getHash());
        values.put("torrentFilePaths", encodeStringList(item.getFilePaths()));

        return values;
    }
}
