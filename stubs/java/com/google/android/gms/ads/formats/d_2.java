// Stand-in for Google Mobile Ads (19.x), which no registry here serves: NativeAd and its Image
// under the shrunk names the app calls.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class d_2 {

  /** NativeAd.Image */
  public abstract static class b {

    /** getDrawable */
    public abstract Drawable a();

    /** getUri */
    public abstract Uri d();
  }
}
