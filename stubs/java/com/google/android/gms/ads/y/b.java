// Stand-in for Google Mobile Ads (19.x), which no registry here serves: initialization's
// InitializationStatus under the shrunk names the app calls.
package com.google.android.gms.ads.y;

import java.util.Map;

public interface b {

  /** getAdapterStatusMap */
  Map<String, com.google.android.gms.ads.y.a> a();
}
