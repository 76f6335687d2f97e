/*
 * Base for popup windows placed on screen next to an anchor view; subclasses supply the layout and
 * bind its views. show creates the window lazily, inflating with the toolbar's popup theme when
 * the anchor is a Toolbar. It then measures the content, computes a screen position kept inside
 * the visible window frame, runs a subclass hook, and shows the window at that position. The
 * computed bounds are cached against the anchor's on-screen bounds and recomputed only when the
 * anchor moves or resizes. Item clicks go through one shared listener that applies the filter, the
 * tag callback and the per-id listeners, then dismisses the window.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import app.device.LayoutUtils;
import app.grid.Rect2;

import java.util.HashMap;
import java.util.Map;

public abstract class AnchoredPopup {

    private PopupWindow popupWindow;
    private View anchorView;
    private ClickFilter clickFilter;
    private TagCallback callback;
    /**
     * Anchor rectangle at the last position computation; boundsChanged compares against it to skip
     * re-measuring.
     */
    private Rect2 lastAnchorBounds;
    /**
     * Computed screen position and size; x and y go to showAtLocation on every show, while width
     * and height are applied only when the window is created.
     */
    private Rect2 popupBounds;
    /**
     * One instance is shared by every bound item view.
     */
    private OnClickListener clickListener = new DismissingClickListener();
    private Map<Integer, OnClickListener> clickListeners = new HashMap<>();

    /**
     * Runs the filter, then the tag callback, then any listener registered for the view's id, in
     * that order. An item the filter rejects reaches neither of the other two.
     */
    private class ClickDispatcher implements OnClickListener {

        @Override
        public void onClick(View v) {
            // A rejected id stops here, before the tag callback and the per-id listener.
            if (clickFilter != null && !clickFilter.accept(v.getId())) {
                return;
            }
            if (callback != null) {
                callback.onTag(v.getTag());
            }
            dispatchListener(v);
        }

        private void dispatchListener(View v) {
            final int itemId = v.getId();
            OnClickListener listener = clickListeners.get(itemId);
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    private class DismissingClickListener extends ClickDispatcher {

        @Override
        public void onClick(View v) {
            // The dismiss below runs even when the filter rejected the click, because the super
            // call simply returns in that case.
            super.onClick(v);
            popupWindow.dismiss();
        }
    }

    public interface TagCallback {
        void onTag(Object itemTag);
    }

    public interface ClickFilter {
        boolean accept(int itemId);
    }

    public AnchoredPopup(View anchorView) {
        this.anchorView = anchorView;
        this.clickFilter = null;
        this.callback = null;
    }

    public AnchoredPopup(View anchorView, ClickFilter clickFilter) {
        this.anchorView = anchorView;
        this.clickFilter = clickFilter;
    }

    /**
     * On the first show, ensurePopup has already computed the bounds, so the next call returns
     * early; on later shows it repositions only if the anchor has moved.
     */
    public void show() {
        ensurePopup();
        updatePosition(popupWindow.getContentView());
        onPopupPositioned(popupWindow.getContentView());
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, popupBounds.getX(), popupBounds.getY());
    }

    private boolean isCreated() {
        return popupWindow != null;
    }

    protected void setClickFilter(ClickFilter filter) {
        this.clickFilter = filter;
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews(View contentView);

    protected OnClickListener getClickListener() {
        return this.clickListener;
    }

    /**
     * A non-negative requested size caps the measured size, for example a requested 300 against a
     * measured 500 gives 300. Negative values such as WRAP_CONTENT (-2) pass through unchanged, so
     * the overflow checks in updatePosition skip that axis.
     */
    private int clampHeight(View contentView) {
        final int height = getPopupHeight();
        final int measuredHeight = contentView.getMeasuredHeight();
        return height >= 0 ? Math.min(measuredHeight, height) : height;
    }

    private int clampWidth(View contentView) {
        final int width = getPopupWidth();
        final int measuredWidth = contentView.getMeasuredWidth();
        return width >= 0 ? Math.min(measuredWidth, width) : width;
    }

    protected int getPopupHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getPopupWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private PopupWindow createPopup(View contentView) {
        updatePosition(contentView);
        PopupWindow window = new PopupWindow(contentView, popupBounds.getWidth(), popupBounds.getHeight());
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return window;
    }

    private Rect2 boundsAt(int[] origin) {
        return new Rect2(origin[0], origin[1], anchorView.getWidth(), anchorView.getHeight());
    }

    private LayoutInflater getInflater() {
        // A Toolbar anchor inflates with its popup theme so the content matches the toolbar's
        // popup styling.
        Context context = anchorView instanceof Toolbar ? new ContextThemeWrapper(anchorView.getContext(), ((Toolbar) anchorView).getPopupTheme()) : anchorView.getContext();
        return LayoutInflater.from(context);
    }

    private int getAnchorWidth() {
        // In left-to-right layouts the toolbar offset places the popup at the anchor's right edge;
        // in right-to-left layouts it starts at the anchor's left edge.
        return LayoutUtils.isLeftToRight() ? anchorView.getMeasuredWidth() : 0;
    }

    private void ensurePopup() {
        if (!isCreated()) {
            // Inflated with no parent, so the root's layout params are not applied; the size comes
            // from the window instead.
            View contentView = getInflater().inflate(getLayoutId(), null);
            bindViews(contentView);
            this.popupWindow = createPopup(contentView);
        }
    }

    private boolean isToolbarAnchor() {
        return anchorView instanceof Toolbar;
    }

    private boolean overflowsBottom(int y, Rect winRect, int toHeight) {
        return y + toHeight > winRect.bottom;
    }

    private boolean boundsChanged(int[] anchorOrigin) {
        // A null cache, as on the very first call, forces a recompute.
        return lastAnchorBounds == null || popupBounds == null || !boundsAt(anchorOrigin).equals(lastAnchorBounds);
    }

    private boolean overflowsRight(int x, Rect winRect, int toWidth) {
        return x + toWidth > winRect.right;
    }

    private void updatePosition(View contentView) {
        int[] anchorOrigin = new int[2];
        anchorView.getLocationOnScreen(anchorOrigin);

        if (!boundsChanged(anchorOrigin)) {
            return;
        }

        Rect visibleWinBounds = new Rect();
        anchorView.getWindowVisibleDisplayFrame(visibleWinBounds);
        // UNSPECIFIED on both axes gives the content's natural size, which clampWidth and
        // clampHeight read.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Offsets that would place the popup left of or above the screen origin are clamped to 0.
        int x = Math.max(anchorOrigin[0] + getOffsetX(), 0);
        int y = Math.max(anchorOrigin[1] + getOffsetY(), 0);

        int desiredWidth = clampWidth(contentView);
        int desiredHeight = clampHeight(contentView);

        // keep the popup inside the visible window frame
        if (desiredWidth > 0) {
            // Example: frame 0..1080, x 900, width 300 overflows (1200 > 1080), so x becomes 780
            // and the width stays 300; a width of 1200 instead gives x 0 and a width cut to 1080.
            if (overflowsRight(x, visibleWinBounds, desiredWidth)) {
                x = visibleWinBounds.left;
                int availableWidth = visibleWinBounds.right - visibleWinBounds.left;
                if (desiredWidth < availableWidth) {
                    x = visibleWinBounds.right - desiredWidth;
                }
                desiredWidth = Math.min(desiredWidth, availableWidth);
            }
        }

        if (desiredHeight > 0) {
            if (overflowsBottom(y, visibleWinBounds, desiredHeight)) {
                y = visibleWinBounds.top;
                int availableHeight = visibleWinBounds.bottom - visibleWinBounds.top;
                if (desiredHeight < availableHeight) {
                    y = visibleWinBounds.bottom - desiredHeight;
                }
                desiredHeight = Math.min(desiredHeight, availableHeight);
            }
        }

        // Both are stored together, so the next call can detect an unchanged anchor and reuse
        // these bounds.
        lastAnchorBounds = boundsAt(anchorOrigin);
        popupBounds = new Rect2(x, y, desiredWidth, desiredHeight);
    }

    protected int getOffsetX() {
        return isToolbarAnchor() ? getAnchorWidth() : 0;
    }

    protected int getOffsetY() {
        return 0;
    }

    /**
     * Only runs the subclass hook; it neither repositions nor resizes, and does nothing before the
     * window is first created.
     */
    public void update() {
        if (isCreated()) {
            onPopupShown(popupWindow.getContentView());
        }
    }

    protected void onPopupShown(View contentView) {
    }

    /**
     * Called on every show, after positioning and before the window is displayed.
     */
    protected void onPopupPositioned(View contentView) {
    }
}
