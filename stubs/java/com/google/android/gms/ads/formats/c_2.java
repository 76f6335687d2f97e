// Stand-in for Google Mobile Ads (19.x), which no registry here serves: MediaView under the shrunk
// name the app calls. No ad loads here, so it has no media to show.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.m;

public class c_2 extends FrameLayout {

  public c_2(Context context) {
    super(context);
  }

  public c_2(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public c_2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setImageScaleType(ImageView.ScaleType scaleType) {
  }

  public void setMediaContent(m mediaContent) {
  }
}
