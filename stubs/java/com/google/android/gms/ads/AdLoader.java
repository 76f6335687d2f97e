// Stand-in for Google Mobile Ads (19.x), which no registry here serves: AdLoader and its Builder.
// There is no ad network here, so every load ends, on the main thread, in the listener's failure
// callback.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdLoader {

  /** The SDK's code for a request that could not reach the ad network. */
  private static final int ERROR_CODE_NETWORK_ERROR = 2;

  private final String adUnitId;
  private final AdListener adListener;

  private AdLoader(String adUnitId, AdListener adListener) {
    this.adUnitId = adUnitId;
    this.adListener = adListener;
  }

  public void loadAd(AdRequest request) {
    if (adListener == null) {
      return;
    }
    final LoadAdError error = new LoadAdError(ERROR_CODE_NETWORK_ERROR, "No ad network for " + adUnitId);
    new Handler(Looper.getMainLooper()).post(() -> adListener.onAdFailedToLoad(error));
  }

  public static class Builder {

    private final String adUnitId;
    private AdListener adListener;

    public Builder(Context context, String adUnitId) {
      this.adUnitId = adUnitId;
    }

    /** No ad ever loads here, so the listener is never called. */
    public Builder forUnifiedNativeAd(com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
      return this;
    }

    public Builder withAdListener(AdListener listener) {
      adListener = listener;
      return this;
    }

    /**
     * The options are ignored here, while the SDK applies them to the native ads it loads.
     */
    public Builder withNativeAdOptions(com.google.android.gms.ads.formats.NativeAdOptions options) {
      return this;
    }

    public AdLoader build() {
      return new AdLoader(adUnitId, adListener);
    }
  }
}
