package ads.template;

import android.content.Context;

import app.network.ConnectivityChecker;

/**
 * Base for ad units, used to decide what kind of ad request is made.
 */
public abstract class AdUnitBase {

  private ConnectivityChecker connectivityChecker;

  public AdUnitBase(Context context) {
    this.connectivityChecker = new ConnectivityChecker(context);
  }

  public boolean allowsPersonalizedAds() {
    // True if either the subclass precondition holds or the connectivity checker reports a
    // connection.
    return usePersonalizedAds() || connectivityChecker.isOnline();
  }

  protected abstract boolean usePersonalizedAds();
}
