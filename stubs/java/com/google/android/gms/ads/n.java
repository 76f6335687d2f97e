// Stand-in for Google Mobile Ads (19.x), which no registry here serves: MobileAds under the shrunk
// name the app calls. Initialization completes on the main thread and reports the SDK itself as
// ready; there are no mediation adapters here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.y.a;
import com.google.android.gms.ads.y.b;
import com.google.android.gms.ads.y.c;

import java.util.Collections;
import java.util.Map;

public class n {

  /** initialize */
  public static void a(Context context, c listener) {
    final long start = SystemClock.uptimeMillis();
    new Handler(Looper.getMainLooper()).post(() -> {
      final int latency = (int) (SystemClock.uptimeMillis() - start);
      final a sdkStatus = new a() {
        @Override
        public a.State a() {
          return a.State.READY;
        }

        @Override
        public int b() {
          return latency;
        }
      };
      final Map<String, a> statusMap = Collections.singletonMap(n.class.getName(), sdkStatus);
      listener.a(() -> statusMap);
    });
  }

  /** setRequestConfiguration */
  public static void b(q configuration) {
  }
}
