// Stand-in for Google Mobile Ads (19.x), which no registry here serves: LoadAdError under the
// shrunk name the app calls.
package com.google.android.gms.ads;

public class l {

  private final int code;
  private final String message;

  public l(int code, String message) {
    this.code = code;
    this.message = message;
  }

  @Override
  public String toString() {
    return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\" }";
  }
}
