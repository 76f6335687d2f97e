// Stand-in for Google Mobile Ads (19.x), which no registry here serves: LoadAdError.
package com.google.android.gms.ads;

public class LoadAdError {

  private final int code;
  private final String message;

  public LoadAdError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  @Override
  public String toString() {
    return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\" }";
  }
}
