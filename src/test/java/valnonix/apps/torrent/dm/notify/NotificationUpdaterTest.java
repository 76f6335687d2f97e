package valnonix.apps.torrent.dm.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loop that keeps the download progress notifications up to date. */
@RunWith(RobolectricTestRunner.class)
public class NotificationUpdaterTest {

    @Test
    public void showFromAnotherThreadWhileTheLoopStopsKeepsItUpdating() throws Exception {
        CountDownLatch calls = new CountDownLatch(2);
        NotificationUpdater[] updater = new NotificationUpdater[1];
        updater[0] = new NotificationUpdater(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class), n -> {
            calls.countDown();
            if (calls.getCount() == 1) {
                // A download starts on another thread after this update found nothing to show.
                Thread poster = new Thread(() -> updater[0].show(2, new Notification()));
                poster.start();
                try { poster.join(); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            return false;
        });
        updater[0].show(1, new Notification());
        for (int i = 0; i < 100 && calls.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertEquals(0, calls.getCount());
    }
}
