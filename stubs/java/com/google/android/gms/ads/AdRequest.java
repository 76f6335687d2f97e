// Stand-in for Google Mobile Ads (19.x), which no registry here serves: AdRequest and its Builder.
// No request reaches an ad network, so nothing is kept.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

  public static class Builder {

    public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
      return this;
    }

    public AdRequest build() {
      return new AdRequest();
    }
  }
}
