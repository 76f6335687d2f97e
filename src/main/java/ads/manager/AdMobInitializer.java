/*
 * Starts the Mobile Ads SDK and applies a request configuration with a one-entry test device list;
 * a single shared instance serves every caller.
 */
package ads.manager;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import app.log.Logger;

import java.util.Collections;
import java.util.Map;

/**
 * Initializes AdMob. Moreover, for debugging purposes, it logs the
 * initialization state of each adapter.
 */
public class AdMobInitializer {

  private static final String TAG = "b";

  /**
   * Created eagerly with the class, so getInstance never returns null.
   */
  private static final AdMobInitializer INSTANCE = new AdMobInitializer();

  public static AdMobInitializer getInstance() {
    return INSTANCE;
  }

  private String describeStatus(AdapterStatus status) {
    // Yields text such as "READY, latency: 12" for one adapter.
    return status.getInitializationState().name() + ", latency: " + status.getLatency();
  }

  private void logInitStatus(InitializationStatus initializationStatus) {
    for (Map.Entry<String, AdapterStatus> statusMap: initializationStatus.getAdapterStatusMap().entrySet()) {
      Logger.verbose(TAG, "AdInit: " + statusMap.getKey() + " -> " + describeStatus(statusMap.getValue()));
    }
  }

  public void initialize(Context context) {
    // Initialization runs asynchronously, so logInitStatus may fire after the request
    // configuration below has already been applied.
    MobileAds.initialize(context, this::logInitStatus);

    RequestConfiguration.Builder requestConfigBuilder = new RequestConfiguration.Builder();
    requestConfigBuilder.setTestDeviceIds(Collections.singletonList("YOUR_TEST_DEVICE_ID"));

    MobileAds.setRequestConfiguration(requestConfigBuilder.build());
  }
}
