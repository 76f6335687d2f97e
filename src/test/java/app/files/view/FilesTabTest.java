/*
 * Drives MasterActivity's Files tab under Robolectric against real files. setUp puts a folder and
 * two small files into the download root and opens the activity on the file view. Each test then
 * acts through menus, popups, dialogs and the snackbar, and reads the visible rows back. The
 * helpers list, names and row force a layout pass before every read, and idle advances the paused
 * main looper so posted work runs. Together the tests pin sorting, search, opening, renaming,
 * deleting with and without undo, sweep selection and the storage warning.
 */
package app.files.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.ResIds;
import app.prefs.AppPreferences;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.MasterActivity;
import valnonix.apps.torrent.activity.maintabs.FilesFragment;
import valnonix.apps.torrent.application.MyApplication;

/**
 * The Files tab of MasterActivity on files put in the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    /**
     * The download root from AppPreferences. The tests create, rename and delete their files
     * directly in it.
     */
    private File root;
    private ActivityController<MasterActivity> controller;
    private MasterActivity activity;
    private Fragment tab;

    @Before
    public void setUp() throws Exception {
        root = new File(AppPreferences.getDownloadDirectoryRoot());
        // mkdirs also creates a missing root, so the two writes below have a folder to land in.
        new File(root, "zdir").mkdirs();
        write("b.txt");
        write("a.mp3");
        // Offline, so the start makes no new-app check over the network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // setup() takes the activity through create, start and resume, so the tab's fragment is
        // attached before the loop below looks for it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MasterActivity.class)
                .putExtra("APP_START_VIEW", "SHOW_FILE_VIEW_PARAM");
        controller = Robolectric.buildActivity(MasterActivity.class, start).setup();
        activity = controller.get();
        // If no FilesFragment is attached, tab stays null and every test fails on tab.getView().
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FilesFragment) {
                tab = fragment;
            }
        }
    }

    @Test
    public void listsFoldersFirstAndSearchNarrows() {
        // zdir leads although it sorts last by name, so folders come before files. The search for
        // "MP3" then matches "a.mp3", so matching ignores case.
        assertEquals(List.of("zdir", "a.mp3", "b.txt"), names());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        ((EditText) activity.findViewById(ResIds.searchInput)).setText("MP3");
        assertEquals(List.of("a.mp3"), names());
    }

    @Test
    public void openingAFileSendsAViewIntentWithAContentUri() {
        // The ".txt" row makes the expected MIME type text/plain. The intent must carry a content
        // URI from the app's file provider and the read grant flag, so the receiving app is
        // allowed to read it.
        row("b.txt").performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("valnonix.apps.torrent.fileProvider", intent.getData().getAuthority());
        assertEquals("text/plain", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void renameRejectsEmptyAndExistingNamesAndRenames() {
        popupItem("b.txt", R.id.rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputLayout layout = dialog.findViewById(R.id.nameInputLayout);
        EditText name = dialog.findViewById(R.id.name);

        // An empty name and the name of an existing file must each set their error on the input
        // layout and leave b.txt untouched.
        name.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.renameNoNameError), layout.getError().toString());
        name.setText("a.mp3");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.renameAlreadyExistsError), layout.getError().toString());
        assertTrue(new File(root, "b.txt").exists());

        // A free name closes the dialog, renames the file on disk and re-sorts the list, with
        // c.txt taking b.txt's place after a.mp3.
        name.setText("c.txt");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(new File(root, "b.txt").exists());
        assertTrue(new File(root, "c.txt").exists());
        assertEquals(List.of("zdir", "a.mp3", "c.txt"), names());
    }

    @Test
    public void deleteRemovesTheFileAndUndoKeepsIt() {
        // With the default undo setting, the row disappears at once. Clicking the snackbar action
        // and idling one second must bring b.txt back on disk and in the list.
        popupItem("b.txt", R.id.delete);
        assertEquals(List.of("zdir", "a.mp3"), names());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(new File(root, "b.txt").exists());
        assertEquals(List.of("zdir", "a.mp3", "b.txt"), names());

        popupItem("b.txt", R.id.delete);
        // Without undo, after ten seconds of idle time the file must be gone from both disk and
        // list.
        idle(Duration.ofSeconds(10));
        assertFalse(new File(root, "b.txt").exists());
        assertEquals(List.of("zdir", "a.mp3"), names());
    }

    @Test
    public void sweepWithSelectAllDeletesTheSelection() {
        // commit writes synchronously, so undo is already off when the delete below runs.
        MyApplication.getInstance().getSharedPreferences().edit().putBoolean("fileShowUndoDelete", false).commit();
        // Before sweep mode there is no progress bar and no checkbox, and the per-row actions
        // button is shown. Starting a sweep must bring the checkbox in.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.fileProgressContainer).getVisibility());
        assertEquals(View.GONE, row("b.txt").findViewById(R.id.fileMarkCheckBox).getVisibility());
        assertEquals(View.VISIBLE, row("b.txt").findViewById(R.id.fileMoreActionsButton).getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.deleteSweepStart));
        assertEquals(View.VISIBLE, row("b.txt").findViewById(R.id.fileMarkCheckBox).getVisibility());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.selectAll));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.deleteSelected));

        // Select all includes the folder, so both the list and the root end empty, and the delete
        // raises no toast.
        assertEquals(List.of(), names());
        assertEquals(0, root.list().length);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void unmountedStorageShowsAWarningThatDismissesForGood() {
        // The controller is paused and resumed after the state change, so the tab checks storage
        // again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        controller.pause().resume();
        View message = tab.getView().findViewById(R.id.messageContainer);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.storageNotMountedMsg),
                ((TextView) message.findViewById(R.id.msg)).getText().toString());

        // With storage still unmounted, a second pause and resume after the end button must keep
        // the message hidden, so the dismissal is remembered.
        message.findViewById(R.id.endButton).performClick();
        controller.pause().resume();
        assertEquals(View.GONE, message.getVisibility());
    }

    private void write(String name) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(root, name))) {
            // Each file holds its own name as bytes, so none is empty.
            out.write(name.getBytes());
        }
    }

    private void idle(Duration duration) {
        // Robolectric's paused main looper runs only the tasks that fall due within the given
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private RecyclerView list() {
        // The short idle lets posted list updates land before the rows are read.
        idle(Duration.ofMillis(100));
        FrameLayout container = tab.getView().findViewById(R.id.fileListContainer);
        // Takes the container's last child, which must be the RecyclerView or the cast fails.
        RecyclerView list = (RecyclerView) container.getChildAt(container.getChildCount() - 1);
        // An explicit measure and layout at 1080 by 5000 pixels makes the RecyclerView bind its
        // rows before they are read. The tall height leaves room for every row these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.fileName);
            // Children without a fileName view are skipped, so only file and folder rows are
            // collected, in display order.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.fileName);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test, naming the missing row, when no laid-out row matches.
        throw new AssertionError("no row " + name);
    }

    private void popupItem(String name, int itemId) {
        row(name).findViewById(R.id.fileMoreActionsButton).performClick();
        // Reads the popup Robolectric recorded last, so this relies on the click above having just
        // opened it.
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(itemId).performClick();
        idle(Duration.ofMillis(100));
    }

    @Test
    public void selectAllAfterASearchDeletesOnlyTheFilesShown() {
        // The search leaves only a.mp3 visible before select all. The checks below require the
        // selection, and so the delete, to cover only that row, leaving b.txt and zdir on disk.
        MyApplication.getInstance().getSharedPreferences().edit().putBoolean("fileShowUndoDelete", false).commit();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        ((EditText) activity.findViewById(ResIds.searchInput)).setText("mp3");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.deleteSweepStart));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.selectAll));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.deleteSelected));

        assertFalse(new File(root, "a.mp3").exists());
        assertTrue(new File(root, "b.txt").exists());
        assertTrue(new File(root, "zdir").exists());
    }

}
