package ads.admob.nativead;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.l;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards each callback to every registered listener, in the order they were added.
 */
public class MultiAdListener extends c_2 {

  private List<c_2> listeners = new ArrayList<>();

  @Override
  public void K() {
    for (c_2 listener: listeners) {
      listener.K();
    }
  }

  @Override
  public void E(l loadAdError) {
    for (c_2 listener: listeners) {
      listener.E(loadAdError);
    }
  }

  @Override
  public void H() {
    for (c_2 listener : listeners) {
      listener.H();
    }
  }

  @Override
  public void J() {
    for (c_2 listener : listeners) {
      listener.J();
    }
  }

  @Override
  public void C() {
    for (c_2 listener : listeners) {
      listener.C();
    }
  }

  /**
   * A listener that is already present, by equals, is not added twice.
   */
  public void addListener(c_2 listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }
}
