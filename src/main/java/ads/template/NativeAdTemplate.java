package ads.template;

import android.content.Context;
import android.widget.ImageView;

/**
 * Declares settings for the admob native ad. E.g. defines its layout, ad unit id etc.
 */
public abstract class NativeAdTemplate extends AdUnitBase {

  public NativeAdTemplate(Context context) {
    super(context);
  }

  public abstract String getAdUnitId();

  /**
   * Passed to the native ad options when the loader is built.
   */
  public abstract boolean returnsUrlsForImageAssets();

  public abstract int getLayoutRes();

  /**
   * Defines whether the ad container on the screen is made visible once a native ad has been
   * loaded. If not, the visibility of the container is left unchanged.
   *
   * @return whether the ad container should be shown
   */
  public abstract boolean shouldShowContainer();

  public abstract IconPosition getIconPosition();

  /**
   * When true, the icon view is hidden for ads that have neither an icon nor any images.
   */
  public abstract boolean isHiddenWhenEmpty();

  /**
   * Scale type applied to the media view.
   */
  public ImageView.ScaleType getScaleType() {
    return ImageView.ScaleType.CENTER_INSIDE;
  }

  public abstract ImageTransformation getImageTransformation();

  /**
   * Applied to the call-to-action text. The default returns the text unchanged.
   */
  public StringTransformer getTransformer() {
    return new IdentityTransformer();
  }

  /**
   * Start and end follow the layout direction; NativeAdPresenter swaps them in right-to-left
   * layouts.
   */
  public enum IconPosition {
    TOP_START,
    TOP_END,
    BOTTOM_START,
    BOTTOM_END,
  }

  public interface StringTransformer {
    String transform(String text);
  }

  public static class IdentityTransformer implements StringTransformer {
    @Override
    public String transform(String text) {
      return text;
    }
  }

  public enum ImageTransformation {
    NO_TRANSFORMATION,
    CIRCLE_CROP
  }
}
