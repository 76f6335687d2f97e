/*
 * Reports each failed load at the wtf level with the error object's string form and the stored
 * location; other ad events are left to the base listener.
 */
package ads.admob.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import app.log.Logger;

public class FailureLoggingListener extends AdListener {

  private static final String TAG = "f";

  private String adUnitId;

  public FailureLoggingListener(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError loadAdError) {
    Logger.wtf(TAG, "AdMob  onFailedToReceiveAd - error code: " + loadAdError + ", clickLocation: " + adUnitId);
  }
}
