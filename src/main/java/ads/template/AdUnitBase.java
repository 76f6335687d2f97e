package ads.template;

import android.content.Context;

import app.network.ConnectivityChecker;

/**
 * Base for ad units, used to decide what kind of ad request is made.
 */
public abstract class AdUnitBase {

  private ConnectivityChecker helper;

  public AdUnitBase(Context context) {
    this.helper = new ConnectivityChecker(context);
  }

  public boolean isAvailable() {
    // True if either the subclass precondition holds or the connection helper reports a
    // connection.
    return usePersonalizedAds() || helper.isOnline();
  }

  protected abstract boolean usePersonalizedAds();
}
