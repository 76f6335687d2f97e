// Stand-in for Google Mobile Ads (19.x), which no registry here serves: AdLoader and its Builder
// under the shrunk names the app calls. There is no ad network here, so every load ends, on the
// main thread, in the listener's failure callback.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class d_2 {

  /** The SDK's code for a request that could not reach the ad network. */
  private static final int ERROR_CODE_NETWORK_ERROR = 2;

  private final String adUnitId;
  private final c_2 adListener;

  private d_2(String adUnitId, c_2 adListener) {
    this.adUnitId = adUnitId;
    this.adListener = adListener;
  }

  /** loadAd */
  public void a(e_2 request) {
    if (adListener == null) {
      return;
    }
    final l error = new l(ERROR_CODE_NETWORK_ERROR, "No ad network for " + adUnitId);
    new Handler(Looper.getMainLooper()).post(() -> adListener.E(error));
  }

  /** AdLoader.Builder */
  public static class a {

    private final String adUnitId;
    private c_2 adListener;

    public a(Context context, String adUnitId) {
      this.adUnitId = adUnitId;
    }

    /** forUnifiedNativeAd: no ad ever loads here, so the listener is never called. */
    public a e(com.google.android.gms.ads.formats.l.a listener) {
      return this;
    }

    /** withAdListener */
    public a f(c_2 listener) {
      adListener = listener;
      return this;
    }

    /** withNativeAdOptions */
    public a g(com.google.android.gms.ads.formats.e_2 options) {
      return this;
    }

    /** build */
    public d_2 a() {
      return new d_2(adUnitId, adListener);
    }
  }
}
