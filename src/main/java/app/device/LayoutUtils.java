/*
 * Reports the system-wide layout direction and treats releases before API 17, which have no layout
 * direction, as left-to-right.
 */
package app.device;

import android.content.res.Resources;
import android.os.Build;
import android.view.View;

public class LayoutUtils {

    public static boolean isLeftToRight() {
        return !isRightToLeft();
    }

    public static boolean isRightToLeft() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && Resources.getSystem().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
