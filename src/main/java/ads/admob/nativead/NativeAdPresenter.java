/*
 * Loads one unified native ad for a template and shows it in an ad container found inside the
 * given parent. The constructor builds the AdLoader once, wiring a load callback that inflates and
 * binds the ad view and a combined listener that logs failures and clicks and reports failure to
 * the step listener. load() builds a request that follows the template's personalization setting
 * and starts loading; destroy() releases the ad view and clears the context, after which a late
 * load callback does nothing.
 */
package ads.admob.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import ads.chain.AdStep;
import ads.container.AdContainerFinder;
import ads.template.NativeAdTemplate;
import app.shared.ads.view.StepListener;
import ads.view.ViewUtils;

import app.core.ResIds;
import app.device.LayoutUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.log.Logger;

import java.util.List;

public class NativeAdPresenter implements AdStep {

  private static final String TAG = "b";

  /**
   * Built once in the constructor and reused by every load() call.
   */
  private AdLoader adLoader;
  /**
   * Holds the most recently inflated ad view so destroy() can release it; null before the first
   * successful load and after destroy().
   */
  private UnifiedNativeAdView adView;

  private Context context;
  private ViewGroup container;
  private NativeAdTemplate template;

  public NativeAdPresenter(ViewGroup parent, NativeAdTemplate template, String clickInfo, StepListener stepListener) {
    this.context = parent.getContext();
    // Falls back to parent itself when it has no child with the ad container id.
    this.container = AdContainerFinder.findAdContainer(parent);
    this.template = template;
    // Must run after template is assigned, since building the loader reads the ad unit id, icon
    // position and image-asset setting from it.
    adLoader = buildAdLoader(context, clickInfo, stepListener);
  }

  // position code passed to the native ad options builder
  private int computeAdChoicesPosition() {
    // Start and end are mirrored by layout direction: TOP_START yields 0 in a left-to-right layout
    // and 1 in a right-to-left one, and TOP_END yields the reverse.
    switch (template.getIconPosition()) {
      case BOTTOM_END:
        return LayoutUtils.isLeftToRight() ? 2 : 3;
      case BOTTOM_START:
        return LayoutUtils.isLeftToRight() ? 3 : 2;
      case TOP_START:
        return LayoutUtils.isLeftToRight() ? 0 : 1;
      case TOP_END:
        return LayoutUtils.isLeftToRight() ? 1 : 0;
      default:
        return 1;
    }
  }


  private void populateAdView(Context context, UnifiedNativeAd nativeAd) {
    // The context argument was captured when the loader was built, so it stays non-null after
    // destroy(); this field check is what stops a late callback from inflating and attaching a
    // view.
    if (isDestroyed()) {
      return;
    }
    LayoutInflater inflater = LayoutInflater.from(context);

    // Inflated without a parent so setSingleView can attach it; the layout's root must be a
    // UnifiedNativeAdView or the cast throws ClassCastException.
    adView = (UnifiedNativeAdView) inflater.inflate(template.getLayoutRes(), null);

    bindViews(nativeAd, adView);


    if (template.shouldShowContainer()) {
      container.setVisibility(View.VISIBLE);
    }

    // Replaces any earlier ad view in the container, so after a reload only the newest ad is
    // shown.
    ViewUtils.setSingleView(container, adView);
  }

  private void loadImage(View view, NativeAd.Image nativeAdImage) {
    try {
      RequestBuilder<android.graphics.drawable.Drawable> request;
      // A drawable already supplied by the SDK is used first; otherwise the image is fetched from
      // its URI, as happens when the template asks for URLs instead of image assets.
      if (nativeAdImage.getDrawable() != null) {
        request = Glide.with(context).load(nativeAdImage.getDrawable());
      } else {
        request = Glide.with(context).load(nativeAdImage.getUri());
      }

      // Only CIRCLE_CROP changes the request; NO_TRANSFORMATION matches no case and the image
      // loads unchanged.
      switch (template.getImageTransformation()) {
        case CIRCLE_CROP:
          request = request.apply(new com.bumptech.glide.request.RequestOptions().circleCrop());
          break;
      }

      request.into((ImageView) view);
    } catch (IllegalArgumentException e) {
      Logger.fatal(TAG, "Exception while loading native banner ad image: " + e.getMessage(), e);
    }
  }

  private AdListener createAdListener(String clickLocation, StepListener stepListener) {
    // Listeners run in add order: the failure is logged before the fallback step fires, so the log
    // line precedes whatever the next step does.
    MultiAdListener listener = new MultiAdListener();
    listener.addListener(new FailureLoggingListener(clickLocation));
    listener.addListener(new ClickLoggingListener(clickLocation));
    listener.addListener(new FallbackListener(stepListener));
    return listener;
  }

  private AdLoader buildAdLoader(Context context, String clickLocation, StepListener stepListener) {

    AdLoader.Builder builder = new AdLoader.Builder(context, template.getAdUnitId());
    builder.forUnifiedNativeAd(createLoaderListener(context));
    builder.withAdListener(createAdListener(clickLocation, stepListener));

    NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
    adOptionsBuilder.setMediaAspectRatio(1);
    adOptionsBuilder.setAdChoicesPlacement(computeAdChoicesPosition());
    VideoOptions.Builder videoSettings = new VideoOptions.Builder();
    videoSettings.setStartMuted(true);
    adOptionsBuilder.setVideoOptions(videoSettings.build());
    adOptionsBuilder.setReturnUrlsForImageAssets(template.returnsUrlsForImageAssets());
    adOptionsBuilder.setRequestMultipleImages(false);
    builder.withNativeAdOptions(adOptionsBuilder.build());

    return builder.build();
  }

  private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener createLoaderListener(Context context) {
    return nativeAd -> populateAdView(context, nativeAd);
  }

  private void bindViews(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
    // Asset views are registered before setNativeAd, which comes last so the SDK sees every
    // registered view.
    adView.setIconView(adView.findViewById(ResIds.icon));
    adView.setHeadlineView(adView.findViewById(ResIds.native_ad_headline));
    adView.setBodyView(adView.findViewById(ResIds.native_ad_body));
    adView.setMediaView(adView.findViewById(ResIds.native_ad_media));
    adView.setStarRatingView(adView.findViewById(ResIds.native_ad_star_rating));
    adView.setCallToActionView(adView.findViewById(ResIds.native_ad_call_to_action));

    // Body, media, call-to-action and star-rating setters skip a missing view, but headline and
    // icon use theirs directly, so layouts must provide both.
    setHeadline(nativeAd, adView.getHeadlineView());
    setBodyText(nativeAd, adView.getBodyView());
    setMedia(nativeAd, adView.getMediaView());
    setCallToAction(nativeAd, adView.getCallToActionView());
    setIcon(nativeAd, adView.getIconView());
    setStarRating(nativeAd.getStarRating(), adView.getStarRatingView());
    adView.setNativeAd(nativeAd);
  }

  private void setBodyText(UnifiedNativeAd nativeAd, View bodyView) {
    if (bodyView != null) {
      ((TextView) bodyView).setText(nativeAd.getBody());
    }
  }

  private void setCallToAction(UnifiedNativeAd nativeAd, View button) {
    if (button instanceof TextView) {
      NativeAdTemplate.StringTransformer transformer = template.getTransformer();

      // The template's transformer may rewrite the label; the default returns it unchanged.
      String buttonText = nativeAd.getCallToAction();
      buttonText = transformer.transform(buttonText);

      ((TextView) button).setText(buttonText);
    }
  }

  private void setHeadline(UnifiedNativeAd nativeAd, View headlineView) {
    ((TextView) headlineView).setText(nativeAd.getHeadline());
  }

  private void setIcon(UnifiedNativeAd nativeAd, View iconView) {
    // Without an icon asset, the first of the ad's images is used instead; with neither, the view
    // is hidden only when the template asks, otherwise it keeps its layout visibility.
    NativeAd.Image icon = nativeAd.getIcon();
    if (icon == null) {
      List<NativeAd.Image> images = nativeAd.getImages();
      if (images.size() > 0) {
        icon = images.get(0);
      }
    }

    if (icon != null) {
      iconView.setVisibility(View.VISIBLE);
      loadImage(iconView, icon);
    } else if (template.isHiddenWhenEmpty()) {
      iconView.setVisibility(View.GONE);
    }
  }

  private void setMedia(UnifiedNativeAd nativeAd, MediaView mediaView) {
    if (mediaView != null) {
      mediaView.setImageScaleType(template.getScaleType());
      mediaView.setMediaContent(nativeAd.getMediaContent());
    }
  }

  private void setStarRating(Double starRating, View starRatingView) {
    if (starRatingView == null) {
      return;
    }
    // A missing rating or one below 4.0 hides the bar; for example 4.5 shows four and a half stars
    // while 3.9 hides it.
    if (starRating != null && starRating >= 4.0) {
      starRatingView.setVisibility(View.VISIBLE);
      ((RatingBar) starRatingView).setRating(starRating.floatValue());
    } else {
      starRatingView.setVisibility(View.GONE);
    }
  }

  // the context is cleared in destroy()
  private boolean isDestroyed() {
    return context == null;
  }

  @Override
  public void load() {
    // The log tag is handed to the factory as its ad unit id, so the request log lines carry that
    // tag.
    AdRequestFactory requestFactory = new AdRequestFactory(TAG, template);
    AdRequest adRequest = requestFactory.buildRequest();
    // Each call issues a new request on the same loader; results arrive through the listeners
    // wired in the constructor.
    adLoader.loadAd(adRequest);
  }

  @Override
  public void destroy() {

    // A second destroy() finds adView already null and only clears the context again.
    if (adView != null) {
      adView.destroy();
      adView = null;
    }
    context = null;
  }
}
