// Stand-in for Google Mobile Ads (19.x), which no registry here serves: AdRequest and its Builder
// under the shrunk names the app calls. No request reaches an ad network, so nothing is kept.
package com.google.android.gms.ads;

import android.os.Bundle;

public class e_2 {

  /** AdRequest.Builder */
  public static class a {

    /** addNetworkExtrasBundle */
    public a b(Class<?> adapterClass, Bundle extras) {
      return this;
    }

    /** build */
    public e_2 d() {
      return new e_2();
    }
  }
}
