/*
 * Each test queues a download and then plays the system's part. deliver moves the intents the app
 * started into one DownloadService instance, and awaitStopped polls for the engine's stop report,
 * which stays queued until deliver(true) hands it over. The server sends /small.txt whole and
 * /missing.txt as 404 until missingServed is set. It serves /big.bin with Range support, and
 * ranged answers trickle while the gate latch is closed, which holds a download mid-transfer so it
 * can be paused or removed. gate, held and missingServed link the server threads to the test
 * thread, and service and startId last across deliver calls within a test.
 */
package valnonix.apps.torrent.dm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import app.db.DaoFactory;
import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.maintabs.DownloadsFragment;
import valnonix.apps.torrent.dm.info.DownloadItem;

/** HTTP downloads from the add dialog or DownloadController through DownloadService, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] small = bytes(5000);
    /**
     * 3 MiB plus 4321 bytes, 3,150,049 in all, big enough that a trickling ranged answer is still
     * running when the test acts.
     */
    private final byte[] big = bytes(3 * 1024 * 1024 + 4321);
    /**
     * While closed, ranged answers trickle; the test opens it to let them finish, and tearDown
     * always opens it.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Counts down once for each ranged answer that trickles, so await returns only after two of
     * them have begun.
     */
    private final CountDownLatch held = new CountDownLatch(2);
    /**
     * Volatile because handler threads read it after the test thread sets it.
     */
    private volatile boolean missingServed;
    private HttpServer server;
    private ServiceController<DownloadService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setWifi(true);
        // Gives the path "/" 1 << 20 blocks in total, free and available.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a trickling answer go on while other requests are served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/small.txt", x -> serve(x, small, false));
        server.createContext("/missing.txt", x -> {
            if (missingServed) serve(x, small, false);
            else { x.sendResponseHeaders(404, -1); x.close(); }
        });
        server.createContext("/big.bin", x -> serve(x, big, true));
        server.start();
    }

    @After
    public void tearDown() {
        // Opens the gate first, so a trickling handler sends the rest at once instead of sleeping;
        // stop(0) then waits for no exchange.
        gate.countDown();
        server.stop(0);
    }

    @Test
    public void urlAddedInDialogDownloadsAndListShowsItFinished() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new DownloadsFragment()).commitNow();
        idle();
        activity.findViewById(R.id.downloadAddButton).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText(url("/small.txt"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button queues the download, and deliver starts it in the service.
        deliver();

        DownloadItem done = awaitStopped();
        idle();
        // The row is found through the more-actions button's tag, which holds the download id.
        View row = rowOf(activity.findViewById(R.id.downloadList), done.getDownloadId());
        assertEquals(app.getString(R.string.downloadSuccessful), ((TextView) row.findViewById(R.id.state)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.etaSep).getVisibility());
        assertArrayEquals(small, Files.readAllBytes(new File(done.getFilePath()).toPath()));

        // Handing over the stop report must remove the row from the DAO and leave a notification
        // with id downloadId + 2000.
        deliver(true);
        assertFalse(DaoFactory.getDownloadDao().containsId(done.getDownloadId()));
        assertNotNull(shadowOf(notifications()).getNotification((int) done.getDownloadId() + 2000));
    }

    @Test
    public void rangedDownloadPausesAndResumesToWholeFile() throws Exception {
        new DownloadController().enqueueDownload(url("/big.bin"));
        deliver();
        // Waits for two trickling ranged answers, so the pause lands on a transfer that is still
        // in progress.
        assertTrue(held.await(20, TimeUnit.SECONDS));
        DownloadItem item = DaoFactory.getDownloadDao().getByUrl(url("/big.bin"));

        new DownloadController().pauseDownload(item);
        deliver();
        assertEquals(4, awaitStopped().getStatus());
        // The stop report is delivered only now, after the stopped state was read from it.
        deliver(true);
        assertTrue(DaoFactory.getDownloadDao().getById(item.getDownloadId()).isPaused());

        // The gate opens before resume, so the remaining ranges come back whole and the file
        // completes.
        gate.countDown();
        new DownloadController().resumeDownload(item);
        deliver();
        DownloadItem done = awaitStopped();
        assertTrue(done.isCompleted());
        assertArrayEquals(big, Files.readAllBytes(new File(done.getFilePath()).toPath()));
    }

    @Test
    public void notFoundShowsErrorAndRestarts() throws Exception {
        new DownloadController().enqueueDownload(url("/missing.txt"));
        deliver();
        DownloadItem failed = awaitStopped();
        deliver(true);
        assertEquals(2002, failed.getErrorCode());
        // The notification's text must end with the not-found message.
        assertTrue(shadowOf(notifications()).getNotification((int) failed.getDownloadId() + 2000).extras
                .getCharSequence("android.text").toString().endsWith(app.getString(R.string.downloadRemoteFileNotFoundErrorMsg)));

        // From here on /missing.txt serves the small body, so the restart completes.
        missingServed = true;
        new DownloadController().restartDownload(DaoFactory.getDownloadDao().getById(failed.getDownloadId()));
        deliver();
        DownloadItem done = awaitStopped();
        assertTrue(done.isCompleted());
        assertArrayEquals(small, Files.readAllBytes(new File(done.getFilePath()).toPath()));
    }

    @Test
    public void removeDeletesFileAndRow() throws Exception {
        new DownloadController().enqueueDownload(url("/big.bin"));
        deliver();
        assertTrue(held.await(20, TimeUnit.SECONDS));
        DownloadItem item = DaoFactory.getDownloadDao().getByUrl(url("/big.bin"));

        new DownloadController().removeDownload(item);
        deliver();
        awaitStopped();
        deliver(true);
        assertFalse(DaoFactory.getDownloadDao().containsId(item.getDownloadId()));
        // The file is deleted asynchronously; this waits up to 100 × 50 ms (5 s).
        for (int i = 0; i < 100 && new File(item.getFilePath()).exists(); i++) Thread.sleep(50);
        assertFalse(new File(item.getFilePath()).exists());
    }

    @Test
    public void networkAndBatteryRulesHoldDownloadsAndScheduleJobs() throws Exception {
        // With Wi-Fi down, the enqueue must be held with code 2004 and job 0 must be pending.
        setWifi(false);
        new DownloadController().enqueueDownload(url("/small.txt"));
        deliver();
        DownloadItem offline = DaoFactory.getDownloadDao().getByUrl(url("/small.txt"));
        assertEquals(2004, offline.getErrorCode());
        assertNotNull(job(0));

        setWifi(true);
        // A sticky battery broadcast of level 3 on scale 100 with EXTRA_PLUGGED 0 reads as 3% and
        // unplugged; the next download must be held with 2005, and job 1 must require charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        new DownloadController().enqueueDownload(url("/missing.txt"));
        deliver();
        assertEquals(2005, DaoFactory.getDownloadDao().getByUrl(url("/missing.txt")).getErrorCode());
        assertTrue(job(1).isRequireCharging());
    }

    /**
     * Only when ranged and a Range header is present, a header like bytes=1000- or bytes=1000-1999
     * is parsed, with to capped at the last index. Example: for big and bytes=1000-, from is 1000
     * and to is 3150048, giving Content-Range bytes 1000-3150048/3150049, status 206 and length
     * 3149049. Any other request gets the whole body with 200.
     */
    private void serve(com.sun.net.httpserver.HttpExchange x, byte[] body, boolean ranged) throws java.io.IOException {
        String range = x.getRequestHeaders().getFirst("Range");
        int from = 0, to = body.length - 1;
        if (ranged && range != null) {
            String[] r = range.substring("bytes=".length()).split("-");
            from = Integer.parseInt(r[0]);
            if (r.length > 1 && !r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            x.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        x.getResponseHeaders().add("Content-Type", "application/octet-stream");
        x.sendResponseHeaders(range != null && ranged ? 206 : 200, to - from + 1);
        // A one-byte range (to == from) neither trickles nor counts toward held.
        boolean trickle = ranged && range != null && to > from;
        if (trickle) held.countDown();
        try (OutputStream out = x.getResponseBody()) {
            // A held range trickles 1 KiB per 10 ms until the gate opens, so reads keep returning.
            for (int pos = from; pos <= to; ) {
                // While the gate is closed each write is at most 1 KiB; once it opens, the rest
                // goes in one write.
                int n = trickle && gate.getCount() > 0 ? Math.min(1024, to + 1 - pos) : to + 1 - pos;
                out.write(body, pos, n);
                out.flush();
                pos += n;
                if (trickle && gate.getCount() > 0) Thread.sleep(10);
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private void deliver() {
        deliver(false);
    }

    /** Hands the intents the app sent to DownloadService to one service instance, as the system does; an engine's stop report only when asked. */
    private void deliver(boolean stopReports) {
        Intent intent;
        while ((intent = shadowOf(app).peekNextStartedService()) != null) {
            // Unless asked, this stops at a stop report and leaves it at the head of the queue for
            // awaitStopped and a later deliver(true); intents behind it wait too.
            if (!stopReports && DownloadActions.INTERNAL_FINISHED_IND.equals(intent.getAction())) break;
            shadowOf(app).getNextStartedService();
            // Already taken off the queue, so intents for other services are dropped.
            if (!DownloadService.class.getName().equals(intent.getComponent().getClassName())) continue;
            if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
        idle();
    }

    /** Waits for an engine to report that it stopped; the report stays queued for deliver(true). */
    private DownloadItem awaitStopped() throws InterruptedException {
        // Up to 400 polls, 50 ms apart, about 20 s in all.
        for (int i = 0; i < 400; i++) {
            Intent intent = shadowOf(app).peekNextStartedService();
            if (intent != null && DownloadActions.INTERNAL_FINISHED_IND.equals(intent.getAction()))
                return (DownloadItem) intent.getSerializableExtra("DOWNLOAD_PARAM");
            Thread.sleep(50);
        }
        throw new AssertionError("download did not stop");
    }

    /** Runs the main looper past one list refresh tick (1 s, as Robolectric reports little RAM). */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The list row whose more-actions button is tagged with the download's id. */
    private View rowOf(RecyclerView list, long downloadId) {
        // A row off screen has no view holder, so each position is scrolled to and laid out before
        // it is looked up.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View more = holder == null ? null : holder.itemView.findViewById(R.id.moreActionsButton);
            // Long.valueOf boxes the id so equals compares it with the Long tag; a tag of another
            // type never matches.
            if (more != null && Long.valueOf(downloadId).equals(more.getTag())) return holder.itemView;
        }
        throw new AssertionError("no row for " + downloadId);
    }

    /**
     * Only the Wi-Fi entry is changed, with its detailed and coarse states both following
     * connected.
     */
    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /**
     * getPendingJob returns null when no job with that id is pending, which makes assertNotNull
     * fail.
     */
    private JobInfo job(int id) {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Seeding Random with n makes the contents the same on every run for a given size.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }
}
