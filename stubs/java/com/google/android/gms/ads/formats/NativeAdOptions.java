// Stand-in for Google Mobile Ads (19.x), which no registry here serves: NativeAdOptions and its
// Builder. No ad loads here, so nothing is kept.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {

  public static class Builder {

    public Builder setAdChoicesPlacement(int placement) {
      return this;
    }

    public Builder setMediaAspectRatio(int ratio) {
      return this;
    }

    public Builder setRequestMultipleImages(boolean multiple) {
      return this;
    }

    public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
      return this;
    }

    public Builder setVideoOptions(VideoOptions options) {
      return this;
    }

    public NativeAdOptions build() {
      return new NativeAdOptions();
    }
  }
}
