/*
 * Checks that TorrentRemover deletes a torrent's files while AsyncTask's serial executor is held
 * by another task: that executor is blocked on a latch, the remove is requested, and the test
 * polls until the file vanishes.
 */
package valnonix.apps.torrent.torrentmanager;

import static org.junit.Assert.assertFalse;

import android.os.AsyncTask;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentRemoveOperation;

@RunWith(RobolectricTestRunner.class)
public class TorrentRemoverTest {

    /**
     * A remove whose files resist waits about 100 s in its retries; the task here stands for it on
     * AsyncTask's serial executor, and the next torrent's files must go meanwhile.
     */
    @Test
    public void filesGoWhileAnotherTaskHoldsTheSerialExecutor() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Holds the serial executor for up to 20 s; the countDown in finally ends it early whether
        // the test passes or fails.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        File file = new File(MyApplication.getInstance().getFilesDir(), "removed.bin");
        file.createNewFile();
        try {
            TorrentRemover.getInstance().remove(new TorrentRemoveOperation("removed", Collections.singletonList(file.getPath())));
            // Polls up to 5000 times with 1 ms sleeps, so the remove gets at least 5 s before the
            // assertion.
            for (int i = 0; i < 5000 && file.exists(); i++)
                Thread.sleep(1);
            assertFalse(file.exists());
        } finally {
            release.countDown();
        }
    }
}
