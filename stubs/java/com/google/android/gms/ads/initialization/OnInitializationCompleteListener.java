// Stand-in for Google Mobile Ads (19.x), which no registry here serves: initialization's
// OnInitializationCompleteListener.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

  void onInitializationComplete(InitializationStatus initializationStatus);
}
