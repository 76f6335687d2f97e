/*
 * Draws a drawable divider between items of a RecyclerView laid out by a LinearLayoutManager, in
 * either orientation. getItemOffsets reserves the divider's intrinsic size before every item
 * except adapter position 0, and onDraw paints the divider just past the bottom or right edge of
 * each attached child, filling the gap reserved before the next one. The last attached child gets
 * a divider only when showLastDivider is set.
 */
package app.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private boolean showLastDivider;

    public ListDividerDecoration(Context context, int drawableResId, boolean showLastDivider) {
        // Loads the drawable through AppCompatResources, which also resolves vector drawables on
        // older platform versions.
        this(androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableResId), showLastDivider);
    }

    /**
     * @param divider a drawable to use as list's divider
     * @param showLastDivider indicates whether to draw bottom line or not
     */
    public ListDividerDecoration(Drawable divider, boolean showLastDivider) {
        this.divider = divider;
        this.showLastDivider = showLastDivider;
    }

    private void drawVerticalDividers(Canvas c, RecyclerView parent) {
        // Dividers in a horizontal list span the list's height inside its top and bottom padding.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = getDividerCount(parent);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts at the child's outer right margin edge and is as wide as the drawable's
            // intrinsic width, matching the left offset reserved in getItemOffsets.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = getDividerCount(parent);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private int getDividerCount(RecyclerView parent) {
        // Counts attached child views rather than adapter items; with no children and
        // showLastDivider off the result is -1, so the draw loops do nothing.
        return parent.getChildCount() - (showLastDivider ? 0 : 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // No divider before the first item
        if (parent.getChildAdapterPosition(view) == 0)
            return;

        // Casts unconditionally, so the list must use a LinearLayoutManager or a subclass; any
        // other layout manager throws ClassCastException here and in onDraw.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
            outRect.left = divider.getIntrinsicWidth();
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL)
            outRect.top = divider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL)
            drawVerticalDividers(c, parent);
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL)
            drawHorizontalDividers(c, parent);
    }

}
