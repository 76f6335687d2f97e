package ads.template;

import android.content.Context;

import app.shared.core.network.ConnectionHelper;

/**
 * Base for ad units, used to decide what kind of ad request is made.
 */
public abstract class AdUnitBase {

  private ConnectionHelper helper;

  public AdUnitBase(Context context) {
    this.helper = new ConnectionHelper(context);
  }

  public boolean isAvailable() {
    // True if either the subclass precondition holds or the connection helper reports a
    // connection.
    return isPreconditionMet() || helper.isConnected();
  }

  protected abstract boolean isPreconditionMet();
}
