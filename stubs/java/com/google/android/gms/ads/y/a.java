// Stand-in for Google Mobile Ads (19.x), which no registry here serves: initialization's
// AdapterStatus under the shrunk names the app calls.
package com.google.android.gms.ads.y;

public interface a {

  /** getInitializationState */
  State a();

  /** getLatency */
  int b();

  enum State {
    NOT_READY,
    READY
  }
}
