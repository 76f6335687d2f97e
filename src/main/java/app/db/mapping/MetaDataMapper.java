/*
 * Maps UnresolvedTorrentMetaData to and from table rows. fromCursor wraps column 0 in a TorrentId
 * and pairs it with the URI in column 1, then closes the cursor. toValues writes the same two
 * fields back under their column names.
 */
package app.db.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;
import valnonix.apps.torrent.torrentmanager.pojo.UnresolvedTorrentMetaData;

public class MetaDataMapper {
    public static List<UnresolvedTorrentMetaData> fromCursor(Cursor cursor) {
        List<UnresolvedTorrentMetaData> metaDataList = new ArrayList<>(cursor.getCount());

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            UnresolvedTorrentMetaData metaData;
            long torrentId = cursor.getLong(0);
            String torrentUri = cursor.getString(1);
            metaData = new UnresolvedTorrentMetaData(new TorrentId(torrentId), torrentUri);
            metaDataList.add(metaData);
        }

        cursor.close();

        return metaDataList;
    }

    public static ContentValues toValues(UnresolvedTorrentMetaData metaData) {
        ContentValues values = new ContentValues();

        // The raw long from getNativeTorrentId is stored, and fromCursor wraps it back into a
        // TorrentId.
        values.put("torrentId", metaData.getTorrentId().getNativeTorrentId());
        values.put("torrentUri", metaData.getTorrentUri());

        return values;
    }
}
