/*
 * Checks that changing the torrent port in settings makes a running TorrentService accept TCP
 * connections on that port. DHT, LSD, UPnP and NAT-PMP are switched off first and the service is
 * created. A free port is then found by opening and closing a ServerSocket on port 0, and the
 * preference is set to it. The test retries a local connect until one succeeds or the tries run
 * out.
 */
package valnonix.apps.torrent.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.core.ResIds;
import valnonix.apps.torrent.torrentmanager.TorrentService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTorrentPortTest {

    @Test
    public void changingTheTorrentPortMakesTheSessionListenOnIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing but the listening socket: no DHT, peer discovery or port mapping.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("torrentDhtEnable", false)
                .putBoolean("torrentLsdEnable", false).putBoolean("torrentUpnpEnable", false)
                .putBoolean("torrentNatPmpEnable", false).commit();
        ServiceController<TorrentService> service = Robolectric.buildService(TorrentService.class).create();
        int port;
        // Closing the socket in try-with-resources frees the port again before it is handed to the
        // preference.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        try {
            SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
            PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                    .findFragmentById(ResIds.fragmentContainer);
            EditTextPreference torrentPort = fragment.findPreference("torrentPort");
            torrentPort.setText(String.valueOf(port));

            boolean listening = false;
            // Each try waits up to 200 ms to connect and 50 ms more after a failure, so 100 tries
            // take at most about 25 s.
            for (int i = 0; i < 100 && !listening; i++) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                    listening = true;
                } catch (IOException e) {
                    Thread.sleep(50);
                }
            }
            assertTrue(listening);
        } finally {
            // Runs in finally, so the service is destroyed even when the assertion fails.
            service.destroy();
        }
    }
}
