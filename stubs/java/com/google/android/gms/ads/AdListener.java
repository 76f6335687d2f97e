// Stand-in for Google Mobile Ads (19.x), which no registry here serves: AdListener. Each callback
// does nothing until a subclass overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {

  /** The ad was closed. */
  public void onAdClosed() {
  }

  /** The ad failed to load. */
  public void onAdFailedToLoad(LoadAdError loadAdError) {
  }

  /** The ad was clicked. */
  public void onAdClicked() {
  }

  /** The ad was opened. */
  public void onAdOpened() {
  }

  /** The ad was loaded. */
  public void onAdLoaded() {
  }
}
