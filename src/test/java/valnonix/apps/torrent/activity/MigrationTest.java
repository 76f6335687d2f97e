/*
 * Checks copying an old download folder into the new download folder, through the whole screen
 * flow and through FileMigrator alone. A test content provider answers document queries for a
 * picked tree whose document ids are local file paths, while the shadow content resolver supplies
 * each file's contents under the matching document URI. The first test walks from the Files tab's
 * message through the info dialog and folder picker, then polls the file system because the copy
 * ends off the main thread. The second puts a folder where a file must go and checks that the
 * migration fails while keeping the file's data.
 */
package valnonix.apps.torrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import app.migration.FileMigrator;
import app.prefs.AppPreferences;
import app.torrent.status.AlbumPaths;
import app.walk.WalkException;
import valnonix.apps.torrent.R;

/**
 * The Files tab's old-folder message leads through the info dialog and the folder picker to a
 * copy of the old folder into the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    /**
     * Authority shared by the provider and the tree URIs; both tests register the provider under
     * it.
     */
    private static final String AUTHORITY = "test.documents";

    @Test
    public void migrationCopiesTheOldFoldersFilesIntoTheDownloadFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The old folder is the album folder under shared storage, with one nested file and one at
        // the top.
        File old = new File(AlbumPaths.getAlbumPath(Environment.getExternalStorageDirectory().getPath()));
        new File(old, "series").mkdirs();
        Files.write(new File(old, "series/e1.mkv").toPath(), "one".getBytes());
        Files.write(new File(old, "notes.txt").toPath(), "two".getBytes());
        // Registers 1000 total, free and available blocks for the Downloads folder, which any
        // free-space query on that path now reads.
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 1000, 1000, 1000);
        // The picked tree: documents from a test provider, contents through the resolver's streams.
        Robolectric.buildContentProvider(FolderDocuments.class).create(AUTHORITY);
        // The tree's document id is the old folder's path, the form FolderDocuments reads ids in.
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, old.getPath());
        for (String name : new String[]{"series/e1.mkv", "notes.txt"}) {
            File file = new File(old, name);
            // The document URI is built from the same file path the provider returns as document
            // id, so opening a child found by a query gets this stream.
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                    DocumentsContract.buildDocumentUriUsingTree(tree, file.getPath()), () -> read(file));
        }
        // Offline, as in the app's start, so no network check runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();

        // Starting on the Files tab is where the old-folder message is shown.
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class, new Intent(app, MasterActivity.class)
                .putExtra("APP_START_VIEW", "SHOW_FILE_VIEW_PARAM")).setup().get();
        idle();
        activity.findViewById(R.id.migrationMessageContainer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The info dialog's positive button must lead to the system folder picker, started for a
        // result.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // Returns the prepared tree as the picked folder, which starts the copy.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tree));

        File root = new File(AppPreferences.getDownloadDirectoryRoot());
        File copied = new File(root, "series/e1.mkv");
        // Up to 200 rounds of 50 ms real sleep plus 300 ms looper time wait for both copies, which
        // finish off the main thread.
        for (int i = 0; i < 200 && !(copied.exists() && new File(root, "notes.txt").exists()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("one", new String(Files.readAllBytes(copied.toPath())));
        assertEquals("two", new String(Files.readAllBytes(new File(root, "notes.txt").toPath())));
    }

    /**
     * Wraps the checked exception because the resolver's stream supplier cannot throw one.
     */
    private static InputStream read(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Moves the main looper 300 ms, enough for the posted steps of one screen change in this flow.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Answers document queries and deletes for document ids that are paths of local files. */
    public static class FolderDocuments extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow the caller's projection; a null projection would leave the cursor
            // with no columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Document ids are absolute file paths, so the id gives the file directly.
            File file = new File(DocumentsContract.getDocumentId(uri));
            // A children query's path ends in /children; its file must be a folder, or listFiles
            // gives null and the loop throws.
            if (uri.getPath().endsWith("/children")) {
                for (File child : file.listFiles()) {
                    addRow(cursor, projection, child);
                }
            } else {
                addRow(cursor, projection, file);
            }
            return cursor;
        }

        private static void addRow(MatrixCursor cursor, String[] projection, File file) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                switch (column) {
                    case DocumentsContract.Document.COLUMN_DOCUMENT_ID: row.add(file.getPath()); break;
                    case DocumentsContract.Document.COLUMN_DISPLAY_NAME: row.add(file.getName()); break;
                    case DocumentsContract.Document.COLUMN_MIME_TYPE:
                        row.add(file.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "application/octet-stream");
                        break;
                    case DocumentsContract.Document.COLUMN_LAST_MODIFIED: row.add(file.lastModified()); break;
                    case DocumentsContract.Document.COLUMN_SIZE: row.add(file.length()); break;
                    // Every column not named above, the document flags among them, gets the delete
                    // flag.
                    default: row.add(DocumentsContract.Document.FLAG_SUPPORTS_DELETE);
                }
            }
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // DocumentsContract.deleteDocument
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            new File(DocumentsContract.getDocumentId(uri)).delete();
            return new Bundle();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aFileWhoseNameIsTakenByAFolderKeepsItsDataAndFailsTheMigration() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File old = new File(app.getCacheDir(), "old");
        old.mkdirs();
        File notes = new File(old, "notes.txt");
        Files.write(notes.toPath(), "two".getBytes());
        File target = new File(app.getFilesDir(), "downloads");
        // The folder holds a file so the target name cannot be cleared by removing an empty
        // folder.
        new File(target, "notes.txt/kept").mkdirs();
        Robolectric.buildContentProvider(FolderDocuments.class).create(AUTHORITY);
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, old.getPath());
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                DocumentsContract.buildDocumentUriUsingTree(tree, notes.getPath()), () -> read(notes));
        FileMigrator migrator = new FileMigrator(app.getContentResolver(), DocumentFile.fromTreeUri(app, tree),
                target.getPath(), new FileMigrator.MigrationListener() {
                    public void onFileMigrated(String fileName) {}
                    public void onFileStarting(String fileName) {}
                });

        // The migration must fail with a walk error, yet the copied bytes stay in the target under
        // the temporary name .migration_file_1.
        assertThrows(WalkException.class, migrator::migrate);
        assertEquals("two", new String(Files.readAllBytes(new File(target, ".migration_file_1").toPath())));
    }
}
