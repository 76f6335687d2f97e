package ads.admob.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.l;
import com.google.android.gms.ads.t;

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

/**
 * One chain step that loads a single native ad and shows it in the ad container. A failed load
 * finishes the step.
 */
public class NativeAdPresenter implements AdStep {

  private static final String TAG = "b";

  private com.google.android.gms.ads.d_2 adLoader;
  private UnifiedNativeAdView adView;

  private Context context;
  private ViewGroup container;
  private NativeAdTemplate template;

  public NativeAdPresenter(ViewGroup parent, NativeAdTemplate template, String clickInfo, StepListener stepListener) {
    this.context = parent.getContext();
    this.container = AdContainerFinder.findAdContainer(parent);
    this.template = template;
    adLoader = buildAdLoader(context, clickInfo, stepListener);
  }

  // position code passed to the native ad options builder
  private int computeAdChoicesPosition() {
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


  private void populateAdView(Context context, l nativeAd) {
    // An ad that arrives after destroy() is dropped, because destroy() clears the context.
    if (isDestroyed()) {
      return;
    }
    LayoutInflater inflater = LayoutInflater.from(context);

    adView = (UnifiedNativeAdView) inflater.inflate(template.getLayoutRes(), null);

    bindViews(nativeAd, adView);


    // When this is false, the container's visibility is left as it is.
    if (template.shouldShowContainer()) {
      container.setVisibility(View.VISIBLE);
    }

    ViewUtils.setSingleView(container, adView);
  }

  private void loadImage(View view, com.google.android.gms.ads.formats.d_2.b nativeAdImage) {
    try {
      RequestBuilder<android.graphics.drawable.Drawable> request;
      // The first source is used when it is non-null; otherwise the second one is.
      if (nativeAdImage.a() != null) {
        request = Glide.with(context).load(nativeAdImage.a());
      } else {
        request = Glide.with(context).load(nativeAdImage.d());
      }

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

  private com.google.android.gms.ads.c_2 createAdListener(String clickLocation, StepListener stepListener) {
    // Listeners run in the order added, so a failure is logged before the fallback advances the
    // chain.
    MultiAdListener listener = new MultiAdListener();
    listener.addListener(new FailureLoggingListener(clickLocation));
    listener.addListener(new ClickLoggingListener(clickLocation));
    listener.addListener(new FallbackListener(stepListener));
    return listener;
  }

  private com.google.android.gms.ads.d_2 buildAdLoader(Context context, String clickLocation, StepListener stepListener) {

    com.google.android.gms.ads.d_2.a buildr = new com.google.android.gms.ads.d_2.a(context, template.getAdUnitId());
    // Loaded ads go to populateAdView.
    buildr.e(createLoaderListener(context));
    buildr.f(createAdListener(clickLocation, stepListener));

    com.google.android.gms.ads.formats.e_2.a adOptionsBuilder = new com.google.android.gms.ads.formats.e_2.a();
    adOptionsBuilder.d(1);
    // Uses the template's icon position, mapped for the current layout direction.
    adOptionsBuilder.b(computeAdChoicesPosition());
    t.a videoSettings = new t.a();
    videoSettings.b(true);
    adOptionsBuilder.h(videoSettings.a());
    adOptionsBuilder.g(template.requestsMultipleImages());
    adOptionsBuilder.f(false);
    buildr.g(adOptionsBuilder.a());

    return buildr.a();
  }

  private l.a createLoaderListener(Context context) {
    return nativeAd -> populateAdView(context, nativeAd);
  }

  /**
   * All asset views are registered and filled before setNativeAd, which comes last.
   */
  private void bindViews(l nativeAd, UnifiedNativeAdView adView) {
    adView.setIconView(adView.findViewById(ResIds.icon));
    adView.setHeadlineView(adView.findViewById(ResIds.native_ad_headline));
    adView.setBodyView(adView.findViewById(ResIds.native_ad_body));
    adView.setMediaView(adView.findViewById(ResIds.native_ad_media));
    adView.setStarRatingView(adView.findViewById(ResIds.native_ad_star_rating));
    adView.setCallToActionView(adView.findViewById(ResIds.native_ad_call_to_action));

    setHeadline(nativeAd, adView.getHeadlineView());
    setBodyText(nativeAd, adView.getBodyView());
    setMedia(nativeAd, adView.getMediaView());
    setCallToAction(nativeAd, adView.getCallToActionView());
    setIcon(nativeAd, adView.getIconView());
    setStarRating(nativeAd.i(), adView.getStarRatingView());
    adView.setNativeAd(nativeAd);
  }

  private void setBodyText(l nativeAd, View bodyView) {
    if (bodyView != null) {
      ((TextView) bodyView).setText(nativeAd.b());
    }
  }

  private void setCallToAction(l nativeAd, View button) {
    // The instanceof check also covers a missing view and views that cannot show text.
    if (button instanceof TextView) {
      NativeAdTemplate.StringTransformer transformer = template.getTransformer();

      String buttonText = nativeAd.c();
      buttonText = transformer.transform(buttonText);

      ((TextView) button).setText(buttonText);
    }
  }

  /**
   * The layout must provide a TextView for the headline, because this view is not null-checked.
   */
  private void setHeadline(l nativeAd, View headlineView) {
    ((TextView) headlineView).setText(nativeAd.d());
  }

  /**
   * Falls back to the first image when the ad has no icon. If neither exists, the icon is hidden
   * only when the template asks for it.
   */
  private void setIcon(l nativeAd, View iconView) {
    com.google.android.gms.ads.formats.d_2.b icon = nativeAd.e();
    if (icon == null) {
      List<com.google.android.gms.ads.formats.d_2.b> images = nativeAd.f();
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

  private void setMedia(l nativeAd, com.google.android.gms.ads.formats.c_2 mediaView) {
    if (mediaView != null) {
      mediaView.setImageScaleType(template.getScaleType());
      mediaView.setMediaContent(nativeAd.g());
    }
  }

  private void setStarRating(Double starRating, View starRatingView) {
    if (starRatingView == null) {
      return;
    }
    // Only ratings of 4.0 and above are shown. For example, 3.9 hides the bar, while 4.5 shows as
    // 4.5f.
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
    AdRequestFactory requestFactory = new AdRequestFactory(TAG, template);
    com.google.android.gms.ads.e_2 adRequest = requestFactory.buildRequest();
    adLoader.a(adRequest);
  }

  @Override
  public void destroy() {

    // The container and the loader are kept. Clearing the context is what turns later load
    // callbacks into no-ops.
    if (adView != null) {
      adView.a();
      adView = null;
    }
    context = null;
  }
}
