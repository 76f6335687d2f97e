package ads.admob.nativead;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.l;

import app.log.Logger;

/**
 * Logs load errors. The id given to the constructor is printed under the label "clickLocation".
 */
public class FailureLoggingListener extends c_2 {

  private static final String TAG = "f";

  private String adUnitId;

  public FailureLoggingListener(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  @Override
  public void E(l loadAdError) {
    Logger.wtf(TAG, "AdMob  onFailedToReceiveAd - error code: " + loadAdError + ", clickLocation: " + adUnitId);
  }
}
