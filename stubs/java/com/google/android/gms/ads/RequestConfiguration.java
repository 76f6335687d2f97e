// Stand-in for Google Mobile Ads (19.x), which no registry here serves: RequestConfiguration and
// its Builder. No request reaches an ad network, so nothing is kept.
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

  public static class Builder {

    public Builder setTestDeviceIds(List<String> ids) {
      return this;
    }

    public RequestConfiguration build() {
      return new RequestConfiguration();
    }
  }
}
