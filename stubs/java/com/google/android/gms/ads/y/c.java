// Stand-in for Google Mobile Ads (19.x), which no registry here serves: initialization's
// OnInitializationCompleteListener under the shrunk name that fits its place in the package.
package com.google.android.gms.ads.y;

public interface c {

  /** onInitializationComplete */
  void a(b initializationStatus);
}
