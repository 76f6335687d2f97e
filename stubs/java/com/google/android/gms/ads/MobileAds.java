// Stand-in for Google Mobile Ads (19.x), which no registry here serves: MobileAds. Initialization
// completes on the main thread and reports the SDK itself as ready; there are no mediation adapters
// here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    final long start = SystemClock.uptimeMillis();
    new Handler(Looper.getMainLooper()).post(() -> {
      final int latency = (int) (SystemClock.uptimeMillis() - start);
      final AdapterStatus sdkStatus = new AdapterStatus() {
        @Override
        public AdapterStatus.State getInitializationState() {
          return AdapterStatus.State.READY;
        }

        @Override
        public int getLatency() {
          return latency;
        }
      };
      final Map<String, AdapterStatus> statusMap = Collections.singletonMap(MobileAds.class.getName(), sdkStatus);
      listener.onInitializationComplete(() -> statusMap);
    });
  }

  /**
   * The configuration is dropped here, while the SDK applies it, test device ids included, to
   * later requests.
   */
  public static void setRequestConfiguration(RequestConfiguration configuration) {
  }
}
