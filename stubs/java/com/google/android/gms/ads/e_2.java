// Stand-in for Google Mobile Ads (19.x), which no registry here serves: AdRequest and its Builder
// under the shrunk names the app calls.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class e_2 {

  private final Map<String, Bundle> networkExtras;

  private e_2(Map<String, Bundle> networkExtras) {
    this.networkExtras = networkExtras;
  }

  /** AdRequest.Builder */
  public static class a {

    private final Map<String, Bundle> networkExtras = new HashMap<>();

    /** addNetworkExtrasBundle */
    public a b(Class<?> adapterClass, Bundle extras) {
      networkExtras.put(adapterClass.getName(), extras);
      return this;
    }

    /** build */
    public e_2 d() {
      return new e_2(new HashMap<>(networkExtras));
    }
  }
}
