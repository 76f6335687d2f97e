// Stand-in for Google Mobile Ads (19.x), which no registry here serves: UnifiedNativeAdView, the
// layout root of a native ad. It holds the asset views the app registers.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {

  private View iconView;
  private View headlineView;
  private View bodyView;
  private View starRatingView;
  private View callToActionView;
  private MediaView mediaView;

  public UnifiedNativeAdView(Context context) {
    super(context);
  }

  public UnifiedNativeAdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public UnifiedNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setIconView(View view) {
    iconView = view;
  }

  public View getIconView() {
    return iconView;
  }

  public void setHeadlineView(View view) {
    headlineView = view;
  }

  public View getHeadlineView() {
    return headlineView;
  }

  public void setBodyView(View view) {
    bodyView = view;
  }

  public View getBodyView() {
    return bodyView;
  }

  public void setStarRatingView(View view) {
    starRatingView = view;
  }

  public View getStarRatingView() {
    return starRatingView;
  }

  public void setCallToActionView(View view) {
    callToActionView = view;
  }

  public View getCallToActionView() {
    return callToActionView;
  }

  public void setMediaView(MediaView view) {
    mediaView = view;
  }

  public MediaView getMediaView() {
    return mediaView;
  }

  /**
   * This does nothing here, while the SDK binds the ad to the registered asset views to record
   * impressions and clicks.
   */
  public void setNativeAd(UnifiedNativeAd ad) {
  }

  /**
   * This does nothing here, while the SDK's destroy releases the ad the view holds.
   */
  public void destroy() {
  }
}
