package f.a.b.media;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MediaStore rows of removed and moved folders, on a files table kept by a test provider.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

    private static final Uri FILES = MediaStore.Files.getContentUri("external");
    private Context context;
    private MediaScanner scanner;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(MediaFiles.class).create(MediaStore.AUTHORITY);
        scanner = new MediaScanner(context, () -> false);
        for (String path : new String[]{"/sd/a_b/x.mp4", "/sd/aXb/y.mp4"}) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            context.getContentResolver().insert(FILES, values);
        }
    }

    @Test
    public void removingAFolderLeavesASiblingThatMatchesItsNameAsAPattern() {
        scanner.removeFromMediaStore("/sd/a_b");
        assertEquals(List.of("/sd/aXb/y.mp4"), paths());
    }

    @Test
    public void movingAFolderOntoItselfKeepsItsEntries() {
        new DirectoryMover(context, scanner).moveDirectory("/sd/aXb", "/sd/aXb", false);
        assertEquals(List.of("/sd/aXb/y.mp4", "/sd/a_b/x.mp4"), paths());
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(FILES, new String[]{"_data"}, null, null, "_data")) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    /** The external files table with its _data column, in an in-memory database. */
    public static class MediaFiles extends ContentProvider {

        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("files", null, values);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("files", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
