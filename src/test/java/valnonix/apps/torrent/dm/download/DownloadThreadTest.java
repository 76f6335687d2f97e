package valnonix.apps.torrent.dm.download;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The base of the HTTP download workers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

    @Test
    public void workerBuiltOnInterruptedThreadLeavesTheFlagThereAndReads() throws Exception {
        boolean[] readOn = new boolean[1];
        DownloadTask task = new DownloadTask() {
            public void addBytes(long i) { }
            public boolean isCancelled() { return false; }
            public boolean isStopped() { return false; }
            public int getStatus() { return 2; }
            public void onError() { }
        };
        Thread.currentThread().interrupt();
        DownloadThread worker = new DownloadThread("http://127.0.0.1/a.txt", "a.txt", 1, 8192, task, new NoOpProgressListener()) {
            protected int getErrorCode() { return 0; }
            public boolean supportsRange() { return false; }
            public void download() { readOn[0] = shouldContinue(); }
        };
        assertTrue(Thread.interrupted());
        worker.start();
        worker.join(10000);
        assertTrue(readOn[0]);
    }
}
