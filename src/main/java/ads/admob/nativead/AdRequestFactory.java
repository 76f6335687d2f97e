/*
 * Turns an ad unit's consent setting into an AdMob request; each call makes a fresh builder, so
 * the result follows allowsPersonalizedAds at the moment of the call.
 */
package ads.admob.nativead;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import ads.template.AdUnitBase;

import app.log.Logger;

/**
 * Builds the ad request, adding the "npa" extra when the ad unit does not allow personalized ads.
 */
public class AdRequestFactory {

  private String adUnitId;

  private AdUnitBase adBase;

  public AdRequestFactory(String adUnitId, AdUnitBase adBase) {
    this.adUnitId = adUnitId;
    this.adBase = adBase;
  }

  public AdRequest buildRequest() {
    AdRequest.Builder builder = new AdRequest.Builder();

    if (!adBase.allowsPersonalizedAds()) {
      Logger.info(adUnitId, "AdMob requesting npa ad");
      Bundle extras = new Bundle();
      extras.putString("npa", "1");
      // The bundle is keyed to the AdMob adapter class, so only that adapter receives the "npa"
      // extra.
      builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
    } else {
      Logger.info(adUnitId, "AdMob requesting personalized ad");
    }

    return builder.build();
  }
}
