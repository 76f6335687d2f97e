// Stand-in for Google Mobile Ads (19.x), which no registry here serves: MediaView. No ad loads
// here, so it has no media to show.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {

  public MediaView(Context context) {
    super(context);
  }

  public MediaView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setImageScaleType(ImageView.ScaleType scaleType) {
  }

  public void setMediaContent(MediaContent mediaContent) {
  }
}
