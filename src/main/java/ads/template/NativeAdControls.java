package ads.template;

import android.view.View;

import java.util.List;

/**
 * Defines controls of a native ad.
 *
 * {@link ads.template.NativeAdControls.ActionButton} defines a button of the ad.
 */
public abstract class NativeAdControls {
  /**
   * Buttons that the ad template adds beside the ad.
   */
  public abstract List<ActionButton> getButtons();

  /**
   * Defaults to true. Subclasses override it to leave the container's visibility as it is.
   */
  public boolean showsContainer() {
    return true;
  }

  public boolean shufflesButtons() {
    return true;
  }

  public interface ButtonClickHandler {
    void bind(View view);
  }

  /**
   * Created only through create(). Holds a layout resource, a handler and a plain click listener.
   */
  public static class ActionButton {
    private int layoutRes;
    private ButtonClickHandler handler;
    private View.OnClickListener clickListener;

    private ActionButton(
        int layoutRes, ButtonClickHandler handler, View.OnClickListener clickListener) {
      this.layoutRes = layoutRes;
      this.handler = handler;
      this.clickListener = clickListener;
    }

    public static ActionButton create(
        int layoutRes, ButtonClickHandler handler, View.OnClickListener clickListener) {
      return new ActionButton(layoutRes, handler, clickListener);
    }

    public ButtonClickHandler getHandler() {
      return handler;
    }

    public int getLayoutRes() {
      return layoutRes;
    }

    public View.OnClickListener getClickListener() {
      return clickListener;
    }
  }
}
