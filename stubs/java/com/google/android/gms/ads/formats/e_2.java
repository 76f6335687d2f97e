// Stand-in for Google Mobile Ads (19.x), which no registry here serves: NativeAdOptions and its
// Builder under the shrunk names the app calls. No ad loads here, so nothing is kept.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.t;

public class e_2 {

  /** NativeAdOptions.Builder */
  public static class a {

    /** setAdChoicesPlacement */
    public a b(int placement) {
      return this;
    }

    /** setMediaAspectRatio */
    public a d(int ratio) {
      return this;
    }

    /** setRequestMultipleImages */
    public a f(boolean multiple) {
      return this;
    }

    /** setReturnUrlsForImageAssets */
    public a g(boolean returnUrls) {
      return this;
    }

    /** setVideoOptions */
    public a h(t options) {
      return this;
    }

    /** build */
    public e_2 a() {
      return new e_2();
    }
  }
}
