/*
 * On a failed load, tells the step listener its step is finished; in AdChain that callback
 * destroys the current step and loads the next one.
 */
package ads.admob.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import app.shared.ads.view.StepListener;

import app.log.Logger;

public class FallbackListener extends AdListener {

  private static final String TAG = "g";

  private StepListener fallbackCallback;

  public FallbackListener(StepListener fallbackCallback) {
    this.fallbackCallback = fallbackCallback;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError loadAdError) {
    Logger.info(TAG, "AdMob error - switching ad manager");
    fallbackCallback.onStepFinished();
  }

}
