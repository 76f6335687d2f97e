// Stand-in for Google Mobile Ads (19.x), which no registry here serves: AdListener under the
// shrunk name the app calls. Each callback does nothing until a subclass overrides it.
package com.google.android.gms.ads;

public abstract class c_2 {

  /** The ad was closed. */
  public void C() {
  }

  /** The ad failed to load. */
  public void E(l loadAdError) {
  }

  /** The ad was clicked. */
  public void H() {
  }

  /** The ad was opened. */
  public void J() {
  }

  /** The ad was loaded. */
  public void K() {
  }
}
