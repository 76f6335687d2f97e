/*
 * Checks which optional items the main screen's more-actions popup shows. openMenu asks the
 * activity's menu handler to show the popup and returns the content of the newest popup window, so
 * each call sees the items as they stand at that moment. One test has NewAppChecker read a notice
 * from a local HTTP server and then expects the new-version item to be visible. The other records
 * a positive action with RatePrompt and expects the rate item to appear, start a view intent when
 * clicked and then be hidden.
 */
package valnonix.apps.torrent.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.rating.RatePrompt;
import app.newapp.NewAppChecker;
import valnonix.apps.torrent.R;

@RunWith(RobolectricTestRunner.class)
public class MoreActionsMenuTest {

    /**
     * Takes the latest popup the application shadow recorded, so a second call after the menu's
     * state changes looks at a fresh popup, not the earlier one.
     */
    private View openMenu(MasterActivity activity) {
        activity.getMenuHandler().show();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void servedNoticeStoresItsUrlAndShowsTheNewVersionItem() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the checker's URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One line with a token, a space and the URL; the test expects the checker to keep only
        // the URL part.
        byte[] body = "deadbeef https://127.0.0.1/new-app\n".getBytes(StandardCharsets.UTF_8);
        server.createContext("/notice", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            NewAppChecker checker = new NewAppChecker(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/notice");
            checker.checkForNewApp();
            // The check finishes asynchronously, so this polls up to 100 times, 50 ms apart (about
            // 5 s), idling the main looper so posted results land.
            for (int i = 0; i < 100 && !checker.isNewAppAvailable(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("https://127.0.0.1/new-app", checker.getStoredUrl());
        } finally {
            server.stop(0);
        }
        // The activity is built only after the URL is stored, so the menu opens with the notice
        // already on record.
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        assertEquals(View.VISIBLE, openMenu(activity).findViewById(R.id.newAppVersion).getVisibility());
    }

    @Test
    public void rateItemShowsAfterAFinishedDownloadAndGoesOnceUsed() {
        // Offline, so the start makes no new-app check over the network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        assertEquals(View.GONE, openMenu(activity).findViewById(R.id.rateUs).getVisibility());
        // The recorded action only shows on the next openMenu; the popup opened above still had
        // the item hidden.
        new RatePrompt().recordPositiveAction();
        View menu = openMenu(activity);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rateUs).getVisibility());
        menu.findViewById(R.id.rateUs).performClick();
        // The click must start an ACTION_VIEW intent from the activity, and afterwards the item
        // goes hidden again.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(View.GONE, openMenu(activity).findViewById(R.id.rateUs).getVisibility());
    }
}
