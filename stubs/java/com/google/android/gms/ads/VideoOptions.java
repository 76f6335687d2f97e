// Stand-in for Google Mobile Ads (19.x), which no registry here serves: VideoOptions and its
// Builder. No ad loads here, so nothing is kept.
package com.google.android.gms.ads;

public class VideoOptions {

  public static class Builder {

    public Builder setStartMuted(boolean startMuted) {
      return this;
    }

    public VideoOptions build() {
      return new VideoOptions();
    }
  }
}
