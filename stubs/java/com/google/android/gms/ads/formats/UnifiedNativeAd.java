// Stand-in for Google Mobile Ads (19.x), which no registry here serves: UnifiedNativeAd and its
// loaded-listener.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.MediaContent;

import java.util.List;

public abstract class UnifiedNativeAd {

  public abstract String getBody();

  public abstract String getCallToAction();

  public abstract String getHeadline();

  public abstract NativeAd.Image getIcon();

  public abstract List<NativeAd.Image> getImages();

  public abstract MediaContent getMediaContent();

  public abstract Double getStarRating();

  public interface OnUnifiedNativeAdLoadedListener {
    void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd);
  }
}
