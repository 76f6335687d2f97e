// Stand-in for com.github.lzyzsd:circleprogress's DonutProgress, which no registry here serves:
// a ring whose finished part, drawn clockwise from the top in the finished colour, shows the
// progress against the maximum.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {

  private static final float STROKE_WIDTH_DP = 4;

  private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF ring = new RectF();
  private int max = 100;
  private float progress;

  public DonutProgress(Context context) {
    this(context, null);
  }

  public DonutProgress(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * XML attributes are ignored in this stub, while the library's DonutProgress reads its donut_
   * styled attributes for colours, widths and progress.
   */
  public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    float strokeWidth = STROKE_WIDTH_DP * getResources().getDisplayMetrics().density;
    finishedPaint.setStyle(Paint.Style.STROKE);
    finishedPaint.setStrokeWidth(strokeWidth);
    finishedPaint.setColor(Color.rgb(66, 145, 241));
    unfinishedPaint.setStyle(Paint.Style.STROKE);
    unfinishedPaint.setStrokeWidth(strokeWidth);
    unfinishedPaint.setColor(Color.rgb(204, 204, 204));
  }

  public void setMax(int max) {
    if (max > 0) {
      this.max = max;
      setProgress(progress);
    }
  }

  public void setProgress(float progress) {
    this.progress = Math.max(0, Math.min(progress, max));
    invalidate();
  }

  public void setFinishedStrokeColor(int color) {
    finishedPaint.setColor(color);
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float inset = finishedPaint.getStrokeWidth() / 2;
    ring.set(getPaddingLeft() + inset, getPaddingTop() + inset,
        getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
    float sweep = 360f * progress / max;
    canvas.drawArc(ring, -90 + sweep, 360 - sweep, false, unfinishedPaint);
    canvas.drawArc(ring, -90, sweep, false, finishedPaint);
  }
}
