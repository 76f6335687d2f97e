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
   * Defaults to true. Subclasses override it to leave the media view out.
   */
  public boolean showsMediaView() {
    return true;
  }

  public boolean showsAdChoices() {
    return true;
  }

  public interface ButtonClickHandler {
    void bind(View view);
  }

  /**
   * Created only through create(). Holds a label resource, a handler and a plain click listener.
   */
  public static class ActionButton {
    private int labelRes;
    private ButtonClickHandler handler;
    private View.OnClickListener clickListener;

    private ActionButton(
        int labelRes, ButtonClickHandler handler, View.OnClickListener clickListener) {
      this.labelRes = labelRes;
      this.handler = handler;
      this.clickListener = clickListener;
    }

    public static ActionButton create(
        int labelRes, ButtonClickHandler handler, View.OnClickListener clickListener) {
      return new ActionButton(labelRes, handler, clickListener);
    }

    public ButtonClickHandler getHandler() {
      return handler;
    }

    public int getLabelRes() {
      return labelRes;
    }

    public View.OnClickListener getClickListener() {
      return clickListener;
    }
  }
}
