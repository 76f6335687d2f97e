/*
 * Checks that switching the download interface setting to Wi-Fi only stops a download already
 * running over a mobile network. Wi-Fi is set down and mobile up, a local server sends a slow
 * body, the URL is enqueued, and deliver hands the started-service intents to one DownloadService
 * instance. Once the first chunk is sent, the settings screen's list preference is set to
 * ONLY_WIFI. The test then polls for the engine's stop report, delivers it and expects the stored
 * item's error code to be 2004.
 */
package valnonix.apps.torrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.core.ResIds;
import app.db.DaoFactory;
import valnonix.apps.torrent.dm.DownloadActions;
import valnonix.apps.torrent.dm.DownloadController;
import valnonix.apps.torrent.dm.DownloadService;
import valnonix.apps.torrent.dm.info.DownloadItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsDownloadInterfaceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created from the first intent and reused, so every start command reaches the same service
     * instance.
     */
    private ServiceController<DownloadService> service;
    /**
     * Rises by one for each delivered intent, so every startCommand gets a new id.
     */
    private int startId;

    @Test
    public void wifiOnlySettingHoldsARunningDownloadBackOnAMeteredNetwork() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        // Mobile is the only connected network, so once ONLY_WIFI is chosen there is no allowed
        // network left.
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        // The setting starts at ANY so the download may begin on mobile; commit stores it before
        // the enqueue.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("downloadInterface", "ANY").commit();
        // Released after the first 1 KiB is flushed, so the setting only changes once the client
        // is reading.
        CountDownLatch sending = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/big.bin", x -> {
            // A slow body keeps the download running until the client stops reading.
            x.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = x.getResponseBody()) {
                for (int i = 0; i < 1024; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    sending.countDown();
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/big.bin";
            new DownloadController().enqueueDownload(url);
            deliver();
            // Waits up to 20 s for the first chunk.
            assertTrue(sending.await(20, TimeUnit.SECONDS));

            SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
            PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                    .findFragmentById(ResIds.fragmentContainer);
            ListPreference downloadInterface = fragment.findPreference("downloadInterface");
            downloadInterface.setValue("ONLY_WIFI");
            // deliver passes the service any intents the preference change queued.
            deliver();

            // Polls up to 100 times, 50 ms apart; stopReported only peeks, so the report stays
            // queued for the deliver below.
            for (int i = 0; i < 100 && !stopReported(); i++) {
                Thread.sleep(50);
            }
            deliver();
            DownloadItem item = DaoFactory.getDownloadDao().getByUrl(url);
            // The code expected here, 2004, is the same one HttpDownloadTest expects when a
            // download is enqueued with Wi-Fi down.
            assertEquals(2004, item.getErrorCode());
        } finally {
            server.stop(0);
        }
    }

    private boolean stopReported() {
        // Looks only at the head of the queue and does not remove it.
        Intent intent = shadowOf(app).peekNextStartedService();
        return intent != null && DownloadActions.INTERNAL_FINISHED_IND.equals(intent.getAction());
    }

    /** Hands each intent the app sent to DownloadService to one service instance, as the system does. */
    private void deliver() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // These intents are already off the queue, so any meant for other services are
            // dropped.
            if (!DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(DownloadService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Runs the main looper for 300 ms so work posted by the commands gets done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Registers, for the given network type, a NetworkInfo whose detailed and coarse states both
     * follow connected, with subtype 0 and available set to true.
     */
    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
