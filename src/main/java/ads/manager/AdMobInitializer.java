package ads.manager;

import android.content.Context;

import com.google.android.gms.ads.n;
import com.google.android.gms.ads.q;
import com.google.android.gms.ads.y.a;

import app.log.Logger;

import java.util.Collections;
import java.util.Map;

/**
 * Initializes AdMob. Moreover, for debugging purposes, it logs the
 * initialization state of each adapter.
 */
public class AdMobInitializer {

  /**
   * The "AdInit:" entries are logged under this tag.
   */
  private static final String TAG = "b";

  private static final AdMobInitializer INSTANCE = new AdMobInitializer();

  public static AdMobInitializer getInstance() {
    return INSTANCE;
  }

  /**
   * Produces text such as "<state name>, latency: <value>".
   */
  private String describeStatus(a status) {
    return status.a().name() + ", latency: " + status.b();
  }

  /**
   * Logs one line for each adapter entry in the reported status map.
   */
  private void logInitStatus(com.google.android.gms.ads.y.b initializationStatus) {
    for (Map.Entry<String, a> statusMap: initializationStatus.a().entrySet()) {
      Logger.verbose(TAG, "AdInit: " + statusMap.getKey() + " -> " + describeStatus(statusMap.getValue()));
    }
  }

  public void initialize(Context context) {
    // logInitStatus is passed as the callback.
    n.a(context, this::logInitStatus);

    q.a requestConfigStart = new q.a();
    requestConfigStart.b(Collections.singletonList("YOUR_TEST_DEVICE_ID"));

    n.b(requestConfigStart.a());
  }
}
