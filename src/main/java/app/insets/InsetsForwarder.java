/*
 * Singleton insets listener that passes each view and its insets to a static PlayerActivity helper
 * for system-window padding.
 */
package app.insets;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsForwarder implements View.OnApplyWindowInsetsListener {
    public static final InsetsForwarder INSTANCE = new InsetsForwarder();

    private InsetsForwarder() {
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        PlayerActivity.applySystemWindowPadding(view, insets);
        // Returning the same insets leaves them unconsumed.
        return insets;
    }
}
