/*
 * Insets listener tied to one PlayerActivity, handing every view and its insets to that activity's
 * applyInsets.
 */
package app.insets;

import android.view.View;
import android.view.WindowInsets;

public final class ViewInsetsListener implements View.OnApplyWindowInsetsListener {
    public final PlayerActivity host;

    public ViewInsetsListener(PlayerActivity host) {
        this.host = host;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        host.applyInsets(view, insets);
        // Insets go back unchanged, not consumed.
        return insets;
    }
}
