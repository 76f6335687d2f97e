/*
 * Rate-limits database writes. tryUpdate runs the callback's updateSlot at most once per 2000 ms
 * of elapsed realtime. If the callback reports the database overloaded, the write is skipped but
 * the interval still restarts. recordUpdate always writes and also restarts the interval.
 */
package valnonix.apps.torrent.dm.download;

import android.os.SystemClock;
import app.log.Logger;

public class DbUpdateThrottle {

  private static final String TAG = "h";

  private long intervalMs = 2000L;
  private long lastUpdateMs = 0;
  private String name;
  private SlotCallback callback;

  public DbUpdateThrottle(String name, SlotCallback callback) {
    this.name = name;
    this.callback = callback;
  }

  private void skipUpdate() {
    Logger.info(TAG, name + " - DB is overloaded. SKIPPING update slot.");
    lastUpdateMs = SystemClock.elapsedRealtime();
  }

  public void recordUpdate() {
    callback.updateSlot();
    lastUpdateMs = SystemClock.elapsedRealtime();
  }

  public void tryUpdate() {
    // lastUpdateMs starts at 0, so the first call writes once elapsed realtime is at least 2000
    // ms.
    if (SystemClock.elapsedRealtime() - lastUpdateMs >= intervalMs) {
      if (callback.isDbOverloaded()) {
        skipUpdate();
      } else {
        recordUpdate();
      }
    }
  }
}
