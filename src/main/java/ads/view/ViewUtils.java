/*
 * Helpers that swap a container's children.
 */
package ads.view;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

  public static void clearViews(ViewGroup container) {
    container.removeAllViews();
  }

  public static void setSingleView(ViewGroup container, View view) {
    // Only the first child is compared, so a container already showing the view as its first child
    // is left untouched even if it holds others.
    if (container.getChildCount() != 0 && container.getChildAt(0) == view) {
      return;
    }

    container.removeAllViews();
    container.addView(view);
  }

}
