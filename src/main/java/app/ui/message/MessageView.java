/*
 * Draws one status message at a time into a FrameLayout. Each message comes from a shared layout
 * with an optional start icon, the message text, an optional whole-message click listener and an
 * end button. Subclasses implement update() to choose which message, if any, to show, then call
 * the settings, error or warning helpers or hideContainer(). After a dismissal changes some stored
 * state, refresh() empties the container and calls update() again, so the next message that still
 * applies appears.
 */
package app.ui.message;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import valnonix.apps.torrent.R;

public abstract class MessageView implements MessageUpdater {

    private FrameLayout container;

    public MessageView(FrameLayout container) {
        this.container = container;
    }

    /**
     * The layout is inflated into the container itself, so old views must be removed first or
     * messages would pile up, and the old whole-message listener dropped.
     */
    private void clearContainer() {
        container.removeAllViews();
        container.setOnClickListener(null);
        container.setClickable(false);
        container.setVisibility(View.VISIBLE);
    }

    /**
     * Passing -1 as iconResId leaves the start icon as the layout defines it. The end icon is
     * always set; only its listener is optional.
     */
    private void showMessage(int messageResId, int iconResId, View.OnClickListener listener, int endIconResId, View.OnClickListener endIconListener) {
        clearContainer();
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.vc_msg, container);

        if (iconResId != -1) {
            ImageView icon = v.findViewById(R.id.startIcon);
            icon.setImageResource(iconResId);
        }
        TextView text = v.findViewById(R.id.msg);
        text.setText(messageResId);

        if (listener != null) {
            // Inflating with the container as root returns the container itself, so this listener
            // sits on the container, and clearContainer() removes it before the next message is
            // drawn.
            v.setOnClickListener(listener);
        }

        ImageView endButton = v.findViewById(R.id.endButton);
        endButton.setImageResource(endIconResId);

        if (endIconListener != null) {
            endButton.setOnClickListener(endIconListener);
        }
    }

    protected void refresh() {
        hideContainer();
        update();
    }

    protected void hideContainer() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    protected void showSettingsMessage(int messageResId, View.OnClickListener listener) {
        showMessage(messageResId, -1, listener, R.drawable.ic_menu_settings, null);
    }

    protected void showErrorMessage(int messageResId, View.OnClickListener endIconListener) {
        showMessage(messageResId, -1, null, R.drawable.ic_button_cancel, endIconListener);
    }

    protected void showWarningMessage(int messageResId, View.OnClickListener listener, View.OnClickListener endIconListener) {
        showMessage(messageResId, R.drawable.ic_msg_import, listener, R.drawable.ic_button_cancel, endIconListener);
    }
}
