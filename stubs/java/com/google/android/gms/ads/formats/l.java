// Stand-in for Google Mobile Ads (19.x), which no registry here serves: UnifiedNativeAd and its
// loaded-listener under the shrunk names the app calls.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.m;

import java.util.List;

public abstract class l {

  /** getBody */
  public abstract String b();

  /** getCallToAction */
  public abstract String c();

  /** getHeadline */
  public abstract String d();

  /** getIcon */
  public abstract d_2.b e();

  /** getImages */
  public abstract List<d_2.b> f();

  /** getMediaContent */
  public abstract m g();

  /** getStarRating */
  public abstract Double i();

  /** OnUnifiedNativeAdLoadedListener */
  public interface a {
    void a(l nativeAd);
  }
}
