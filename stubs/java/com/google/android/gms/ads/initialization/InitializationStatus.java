// Stand-in for Google Mobile Ads (19.x), which no registry here serves: initialization's
// InitializationStatus.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {

  Map<String, AdapterStatus> getAdapterStatusMap();
}
