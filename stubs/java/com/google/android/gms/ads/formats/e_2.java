// Stand-in for Google Mobile Ads (19.x), which no registry here serves: NativeAdOptions and its
// Builder under the shrunk names the app calls.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.t;

public class e_2 {

  private final int mediaAspectRatio;
  private final int adChoicesPlacement;
  private final t videoOptions;
  private final boolean requestMultipleImages;
  private final boolean returnUrlsForImageAssets;

  private e_2(a builder) {
    mediaAspectRatio = builder.mediaAspectRatio;
    adChoicesPlacement = builder.adChoicesPlacement;
    videoOptions = builder.videoOptions;
    requestMultipleImages = builder.requestMultipleImages;
    returnUrlsForImageAssets = builder.returnUrlsForImageAssets;
  }

  /** NativeAdOptions.Builder */
  public static class a {

    private int mediaAspectRatio;
    private int adChoicesPlacement = 1;
    private t videoOptions;
    private boolean requestMultipleImages;
    private boolean returnUrlsForImageAssets;

    /** setAdChoicesPlacement */
    public a b(int placement) {
      adChoicesPlacement = placement;
      return this;
    }

    /** setMediaAspectRatio */
    public a d(int ratio) {
      mediaAspectRatio = ratio;
      return this;
    }

    /** setRequestMultipleImages */
    public a f(boolean multiple) {
      requestMultipleImages = multiple;
      return this;
    }

    /** setReturnUrlsForImageAssets */
    public a g(boolean returnUrls) {
      returnUrlsForImageAssets = returnUrls;
      return this;
    }

    /** setVideoOptions */
    public a h(t options) {
      videoOptions = options;
      return this;
    }

    /** build */
    public e_2 a() {
      return new e_2(this);
    }
  }
}
