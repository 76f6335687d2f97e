/*
 * Checks that DbExecutor keeps working through its queue after one scheduled operation throws,
 * using the shared singleton and a latch.
 */
package app.db;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The background executor that applies the DAOs' scheduled database writes. */
@RunWith(RobolectricTestRunner.class)
public class DbExecutorTest {

    @Test
    public void operationFailingAgainOnItsOwnLeavesLaterOperationsRunning() throws Exception {
        CountDownLatch applied = new CountDownLatch(1);
        DbExecutor executor = DbExecutor.getInstance();
        // Inserting into a missing table makes execSQL throw an SQLiteException. The next
        // scheduled operation must still run, which the latch confirms within ten seconds.
        executor.schedule(db -> db.execSQL("INSERT INTO no_such_table VALUES (1)"));
        executor.schedule(db -> applied.countDown());
        assertTrue(applied.await(10, TimeUnit.SECONDS));
    }
}
