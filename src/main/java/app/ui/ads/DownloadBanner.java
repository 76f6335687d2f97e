/*
 * Adds two steps to the AdChain in order: a native-template presenter, then an in-house ad. Both
 * use the download providers and one shared container; only the first step gets the chain's
 * stepListener.
 */
package app.ui.ads;

import android.view.ViewGroup;

import ads.admob.nativead.NativeAdPresenter;
import ads.chain.AdChain;
import ads.inhouse.InHouseAd;

public class DownloadBanner extends AdChain {
	public DownloadBanner(ViewGroup container) {
		addStep(new NativeAdPresenter(container, AdProviders.downloadAdmobAds(), "DownloadNativeBanner_AdMob", this.stepListener));
		addStep(new InHouseAd(container, AdProviders.downloadInHouseAds(), "DownloadNativeBanner_InHouse"));
	}
}
