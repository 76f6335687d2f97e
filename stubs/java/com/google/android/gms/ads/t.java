// Stand-in for Google Mobile Ads (19.x), which no registry here serves: VideoOptions and its
// Builder under the shrunk names the app calls.
package com.google.android.gms.ads;

public class t {

  private final boolean startMuted;

  private t(boolean startMuted) {
    this.startMuted = startMuted;
  }

  /** VideoOptions.Builder */
  public static class a {

    private boolean startMuted = true;

    /** setStartMuted */
    public a b(boolean startMuted) {
      this.startMuted = startMuted;
      return this;
    }

    /** build */
    public t a() {
      return new t(startMuted);
    }
  }
}
