// Stand-in for Google Mobile Ads (19.x), which no registry here serves: initialization's
// AdapterStatus.
package com.google.android.gms.ads.initialization;

/**
 * The SDK's AdapterStatus also has getDescription().
 */
public interface AdapterStatus {

  State getInitializationState();

  int getLatency();

  enum State {
    NOT_READY,
    READY
  }
}
