/*
 * Fans each ad event out to its listeners in the order they were added, so the loader's single
 * listener slot can drive logging and fallback together.
 */
package ads.admob.nativead;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.List;

public class MultiAdListener extends AdListener {

  private List<AdListener> listeners = new ArrayList<>();

  @Override
  public void onAdLoaded() {
    for (AdListener listener: listeners) {
      listener.onAdLoaded();
    }
  }

  /**
   * Every listener gets the same error object; an exception thrown by one stops delivery to the
   * ones after it.
   */
  @Override
  public void onAdFailedToLoad(LoadAdError loadAdError) {
    for (AdListener listener: listeners) {
      listener.onAdFailedToLoad(loadAdError);
    }
  }

  @Override
  public void onAdClicked() {
    for (AdListener listener : listeners) {
      listener.onAdClicked();
    }
  }

  @Override
  public void onAdOpened() {
    for (AdListener listener : listeners) {
      listener.onAdOpened();
    }
  }

  @Override
  public void onAdClosed() {
    for (AdListener listener : listeners) {
      listener.onAdClosed();
    }
  }

  public void addListener(AdListener listener) {
    // Duplicates are detected with equals, so adding the same instance twice still delivers each
    // event once.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }
}
