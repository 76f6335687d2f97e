/*
 * Drives the app's screens against a running TorrentService. Links are typed into the Downloads
 * tab's add dialog; await hands every service intent the app starts to a TorrentService built on
 * first use, runs the main looper, and polls until rows, notifications or the details screen show
 * the expected state. setUp picks a free loopback port and turns every discovery feature off
 * before the activity starts, and tearDown stops the request thread before destroying the service,
 * only when one was built.
 */
package valnonix.apps.torrent.torrentmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.prefs.AppPreferences;
import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.MasterActivity;
import valnonix.apps.torrent.activity.torrentdetails.TorrentDetailsActivity;
import valnonix.apps.torrent.activity.torrentdetails.tabs.TorrentDetailsFragment;
import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

/**
 * Torrents in the Downloads tab and the details screen, on torrents the native library holds.
 * TorrentService gets the intents the app starts it with; nothing leaves 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TorrentScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the first TorrentService intent that await delivers; it stays null in tests that
     * start no service, and tearDown then skips the shutdown.
     */
    private ServiceController<TorrentService> service;
    private MasterActivity activity;
    private int startId;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Binding port 0 on loopback lets the system pick a free port; the socket closes at once
        // so the torrent session can listen there.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        MyApplication.getInstance().getSharedPreferences().edit()
                .putString("downloadInterface", "ANY")
                .putString("torrentPort", String.valueOf(port))
                .putBoolean("torrentDhtEnable", false)
                .putBoolean("torrentLsdEnable", false)
                .putBoolean("torrentUpnpEnable", false)
                .putBoolean("torrentNatPmpEnable", false)
                .commit();
        // Confirms that AppPreferences reads the values just committed, so no test runs with
        // discovery on.
        assertFalse(AppPreferences.isDhtEnabled() || AppPreferences.isLsdEnabled()
                || AppPreferences.isUpnpEnabled() || AppPreferences.isNatPmpEnabled());
        activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
    }

    /**
     * The request thread can miss the interrupt that onDestroy's shutdown sends (seen in these
     * tests) and keep polling, so it is interrupted until it ends before onDestroy joins it.
     */
    @After
    public void tearDown() throws InterruptedException {
        if (service == null)
            return;
        // The thread is found by its class name among all live threads, since the test holds no
        // reference to it.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            while (thread.getClass().getName().endsWith("TorrentService$RequestProcessor") && thread.isAlive()) {
                thread.interrupt();
                thread.join(100);
            }
        service.destroy();
    }

    @Test
    public void typedMagnetBecomesARowWhosePopupPausesAndResumes() {
        // The link names no tracker and discovery is off, so the torrent stays in the metadata
        // state that the waits below look for.
        add("magnet:?xt=urn:btih:9b1c0e5ac3f0d0b4a1e2f3a4b5c6d7e8f9a0b1c2&dn=Loopback%20Magnet");
        View row = awaitRow("Loopback Magnet", R.string.torrentStateDownloadingMetadata);

        // The same row view is reused for both clicks; popupClick fails if the button is hidden,
        // so the row must offer pause while downloading and resume while paused.
        popupClick(row, R.id.pauseButton);
        awaitRow("Loopback Magnet", R.string.torrentStatePaused);
        popupClick(row, R.id.resumeButton);
        awaitRow("Loopback Magnet", R.string.torrentStateDownloadingMetadata);
    }

    @Test
    public void finishedTorrentPostsTheFinishedNotification() throws Exception {
        // With its data already in the download root, the torrent's check completes, and that
        // posts the finished notification.
        add(makeTorrent("done.bin", true).getPath());
        await(() -> {
            // A notification matches only by both its title and the finished text, among all that
            // the shadow manager holds.
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
                if ("done.bin".equals(n.extras.getString(Notification.EXTRA_TITLE))
                        && app.getString(R.string.notificationDownloadFinishedText).equals(n.extras.getString(Notification.EXTRA_TEXT)))
                    return true;
            return false;
        });
    }

    @Test
    public void detailsShowTheTabsUntickAFileAndShareTheMagnet() throws Exception {
        add(makeTorrent("details.bin", false).getPath());
        View row = awaitRow("details.bin", R.string.torrentStateDownloading);
        // A tap on the row starts the details activity; its intent carries the TorrentId, which is
        // then used to fetch the magnet link.
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        TorrentId id = (TorrentId) opened.getSerializableExtra("TORRENT_ID_PARAM");
        String magnet = new TorrentCommander().getMagnetUri(id);
        // A loopback socket that handshakes for this torrent becomes its one peer and stays open
        // until the tabs are checked.
        try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), port)) {
            TorrentServiceTest.handshake(peer, magnet);
            TorrentDetailsActivity details = Robolectric.buildActivity(TorrentDetailsActivity.class, opened).setup().get();
            // The client sees the peer at the socket's own local port, not at the session's
            // listening port.
            String address = "127.0.0.1:" + peer.getLocalPort();
            await(() -> {
                RecyclerView peers = list(details, R.id.torrentPeerList);
                return peers.getChildCount() == 1 && address.equals(text(peers.getChildAt(0), R.id.peerAddress));
            });
            checkTabs(details, id, magnet);
        }
    }

    private void checkTabs(TorrentDetailsActivity details, TorrentId id, String magnet) {
        TabLayout tabs = details.findViewById(R.id.titles);
        // Every TextView inside a tab must fit its title on one line at the 360dp width set in
        // @Config.
        for (int i = 0; i < tabs.getTabCount(); i++)
            for (int c = 0; c < tabs.getTabAt(i).view.getChildCount(); c++)
                if (tabs.getTabAt(i).view.getChildAt(c) instanceof TextView)
                    assertEquals(1, ((TextView) tabs.getTabAt(i).view.getChildAt(c)).getLineCount());
        assertEquals("details.bin", text(details, R.id.torrentDetailsBasicInfoNameValue));
        assertEquals(AppPreferences.getDownloadDirectoryRoot(), text(details, R.id.torrentDetailsBasicInfoSavePathValue));
        // The tracker row shows the announce URL that makeTorrent wrote into the .torrent.
        assertEquals("http://127.0.0.1:1/announce", text(list(details, R.id.torrentTrackerList).getChildAt(0), R.id.trackerUrl));
        View file = list(details, R.id.torrentFilesList).getChildAt(0);
        assertEquals("details.bin", text(file, R.id.torrentFileName));
        CheckBox box = file.findViewById(R.id.torrentFileEnabledButton);
        assertTrue(box.isChecked());
        // Unticking the torrent's only file must set that file's priority to 0 in the native
        // session.
        box.performClick();
        // libtorrent applies a file priority on its disk thread, so it reads back shortly after.
        await(() -> new TorrentCommander().getFilePriority(id, 0) == 0);

        details.onOptionsItemSelected(new RoboMenuItem(R.id.torrentShare));
        // The started activity wraps the share intent in EXTRA_INTENT; its text must be the
        // torrent's magnet link.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(magnet, share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(magnet.startsWith("magnet:?xt=urn:btih:"));
    }

    /** Types the link into the "+" dialog of the Downloads tab and confirms it. */
    private void add(String link) {
        activity.findViewById(R.id.downloadAddButton).performClick();
        // Runs the work the click posted, so the dialog exists before it is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText(link);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    private void popupClick(View row, int buttonId) {
        row.findViewById(R.id.moreActionsButton).performClick();
        // The popup opened by the more-actions button is the application's latest popup window,
        // and the wanted button is looked up in its content.
        View button = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(buttonId);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    private View awaitRow(String name, int stateId) {
        // A one-element array lets the lambda pass the matching row out, since it cannot assign a
        // local.
        View[] found = new View[1];
        await(() -> {
            RecyclerView list = list(activity, R.id.downloadList);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Rows without a name view are skipped; when several rows match, the last one is
                // kept.
                if (row.findViewById(R.id.name) != null && name.equals(text(row, R.id.name)) && app.getString(stateId).equals(text(row, R.id.state)))
                    found[0] = row;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Hands the service intents the app started to TorrentService and lets the UI run. */
    private void await(BooleanSupplier done) {
        // Up to 300 rounds with a 50 ms sleep each, so a condition gets at least 15 s of real time
        // before the final assertion.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Intent intent;
            // Drains every started-service intent; those for other services are taken off the
            // queue and dropped.
            while ((intent = shadowOf(app).getNextStartedService()) != null)
                if (intent.getComponent().getClassName().equals(TorrentService.class.getName())) {
                    if (service == null)
                        service = Robolectric.buildService(TorrentService.class).create();
                    service.withIntent(intent).startCommand(0, ++startId);
                }
            // Advances the main looper's clock by 100 ms and runs what is due, so UI updates and
            // delayed posts happen between checks.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView list(Object in, int id) {
        // Takes either a view or an activity as the place to search; a missing view fails the
        // assertNotNull.
        View list = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        assertNotNull(list);
        return (RecyclerView) list;
    }

    private static String text(Object in, int id) {
        View view = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Writes a one-file .torrent (tracker on 127.0.0.1:1) beside the app's files; with data its
     * content also goes into the download folder, so the torrent checks complete.
     */
    private File makeTorrent(String name, boolean withData) throws Exception {
        // 40000 bytes in 16384-byte pieces make three pieces; the pattern depends on the name's
        // length, so differently named torrents differ.
        byte[] data = new byte[40000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 31 + name.length());
        // The .torrent goes into the app's files folder, so only the data file written below lies
        // in the download root.
        File torrent = TorrentServiceTest.writeTorrent(new File(app.getFilesDir(), name + ".torrent"), name, data,
                "http://127.0.0.1:1/announce");
        File root = new File(AppPreferences.getDownloadDirectoryRoot());
        root.mkdirs();
        if (withData)
            try (FileOutputStream file = new FileOutputStream(new File(root, name))) {
                file.write(data);
            }
        return torrent;
    }

    @Test
    public void detailsShowOneSetOfTabsAfterARotationAndForAnotherTorrent() {
        // TorrentIds 1 and 2 are built directly rather than added, so only the screen's structure
        // is checked, not any torrent data.
        ActivityController<TorrentDetailsActivity> details = Robolectric.buildActivity(TorrentDetailsActivity.class,
                new Intent(app, TorrentDetailsActivity.class).putExtra("TORRENT_ID_PARAM", new TorrentId(1))).setup();
        // Recreating the activity stands for the rotation; a duplicate set of fragments would show
        // up as a second child of the content frame.
        details.recreate();
        assertFourPages(details.get());
        details.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentFrame, TorrentDetailsFragment.newInstance(new TorrentId(2))).commitNow();
        assertFourPages(details.get());
    }

    private static void assertFourPages(TorrentDetailsActivity details) {
        // Runs pending work so the fragment and pager views are attached before they are counted.
        ShadowLooper.idleMainLooper();
        ViewGroup frame = details.findViewById(R.id.contentFrame);
        assertEquals(1, frame.getChildCount());
        assertEquals(4, ((ViewGroup) frame.getChildAt(0).findViewById(R.id.pager)).getChildCount());
    }
}
