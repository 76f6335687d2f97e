// Stand-in for Google Mobile Ads (19.x), which no registry here serves: RequestConfiguration and
// its Builder under the shrunk names the app calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class q {

  private final List<String> testDeviceIds;

  private q(List<String> testDeviceIds) {
    this.testDeviceIds = testDeviceIds;
  }

  /** RequestConfiguration.Builder */
  public static class a {

    private final List<String> testDeviceIds = new ArrayList<>();

    /** setTestDeviceIds */
    public a b(List<String> ids) {
      testDeviceIds.clear();
      testDeviceIds.addAll(ids);
      return this;
    }

    /** build */
    public q a() {
      return new q(new ArrayList<>(testDeviceIds));
    }
  }
}
