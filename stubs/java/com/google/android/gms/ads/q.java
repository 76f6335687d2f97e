// Stand-in for Google Mobile Ads (19.x), which no registry here serves: RequestConfiguration and
// its Builder under the shrunk names the app calls. No request reaches an ad network, so nothing is
// kept.
package com.google.android.gms.ads;

import java.util.List;

public class q {

  /** RequestConfiguration.Builder */
  public static class a {

    /** setTestDeviceIds */
    public a b(List<String> ids) {
      return this;
    }

    /** build */
    public q a() {
      return new q();
    }
  }
}
