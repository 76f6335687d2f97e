/*
 * A popup whose bindViews wires a table of item ids, each with an optional icon, to the shared
 * click listener that dismisses the popup. The one-argument constructor installs a filter
 * deferring to isItemClickable, which rejects every id unless overridden. The two-argument form
 * uses the caller's filter instead.
 */
package app.popup;

import android.view.View;
import android.widget.TextView;

import app.tint.TextViewDrawables;

public abstract class ClickablePopup extends AnchoredPopup {

    public ClickablePopup(View anchor) {
        super(anchor);
        setClickFilter(new FilterDelegate());
    }

    public ClickablePopup(View anchor, ClickFilter filter) {
        super(anchor, filter);
    }

    private void bindClickItem(View popupView, int viewId, int iconResId) {
        View view = popupView.findViewById(viewId);
        // -1 in the icon column means no icon, and icons are applied only to TextViews.
        if (iconResId != -1 && view instanceof TextView) {
            TextViewDrawables.setDrawableRes((TextView) view, iconResId);
        }
        // No null check: every listed id must exist in the inflated layout.
        view.setOnClickListener(getClickListener());
    }

    @Override
    protected void bindViews(View contentView) {
        for (int[] clickViewDef : getClickIds()) {
            // Each row is {viewId, drawableResId}.
            final int viewId = clickViewDef[0];
            final int drawableResId = clickViewDef[1];
            bindClickItem(contentView, viewId, drawableResId);
        }
    }

    protected abstract int[][] getClickIds();

    protected boolean isItemClickable(int itemId) {
        return false;
    }

    private class FilterDelegate implements ClickFilter {
        @Override
        public boolean accept(int id) {
            return isItemClickable(id);
        }
    }
}
