// Stand-in for Google Mobile Ads (19.x), which no registry here serves: VideoOptions and its
// Builder under the shrunk names the app calls. No ad loads here, so nothing is kept.
package com.google.android.gms.ads;

public class t {

  /** VideoOptions.Builder */
  public static class a {

    /** setStartMuted */
    public a b(boolean startMuted) {
      return this;
    }

    /** build */
    public t a() {
      return new t();
    }
  }
}
