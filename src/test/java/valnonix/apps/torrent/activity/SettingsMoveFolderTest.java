/*
 * Moves the download folder from the settings screen to a second storage volume and checks the
 * result. A file is written in the current root, the folder preference's dialog is opened, and the
 * second option is chosen and confirmed. The test then waits for the progress view to go away. It
 * expects the preference to hold the second volume's album path and the file's bytes to be there.
 */
package valnonix.apps.torrent.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.core.ResIds;
import app.prefs.AppPreferences;
import app.storage.StorageManager;
import app.torrent.status.AlbumPaths;

@RunWith(RobolectricTestRunner.class)
public class SettingsMoveFolderTest {

    @Test
    public void movingTheDownloadFolderToASecondStorageCopiesItsFilesAndStoresTheNewRoot() throws Exception {
        // A second volume: its app media folder becomes the second storage row.
        ShadowEnvironment.addExternalDir("sdcard2");
        File oldRoot = new File(AppPreferences.getDownloadDirectoryRoot());
        // mkdirs makes sure the root exists before the file is written into it.
        oldRoot.mkdirs();
        Files.write(new File(oldRoot, "movie.mp4").toPath(), "data".getBytes());

        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(ResIds.fragmentContainer);
        fragment.findPreference("downloadDirectoryRoot").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(ResIds.optionSecond).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the confirm click start the move before the test looks for
        // its progress view.
        shadowOf(Looper.getMainLooper()).idle();

        // Index 1 of getAllPaths is the second storage, the row chosen above; AlbumPaths turns it
        // into the root the preference should then hold.
        String newRoot = AlbumPaths.getAlbumPath(StorageManager.getInstance().getAllPaths().get(1));
        // The move runs on a background executor and hides the progress view when it is done.
        View progress = activity.findViewById(ResIds.progressContainer);
        // Waits up to 200 × 50 ms (10 s), idling the main looper so the hide posted by the move
        // can run.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(newRoot, AppPreferences.getDownloadDirectoryRoot());
        assertEquals("data", new String(Files.readAllBytes(new File(newRoot, "movie.mp4").toPath())));
    }
}
