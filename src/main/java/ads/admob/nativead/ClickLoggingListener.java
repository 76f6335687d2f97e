/*
 * Logs a verbose line naming the stored location each time an ad is clicked; other ad events are
 * left to the base listener.
 */
package ads.admob.nativead;

import com.google.android.gms.ads.AdListener;

import app.log.Logger;

public class ClickLoggingListener extends AdListener {

  private static final String TAG = "e";

  private String adUnitId;

  public ClickLoggingListener(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  @Override
  public void onAdClicked() {
    Logger.verbose(TAG, "AdMob ad click at " + adUnitId);
  }
}
