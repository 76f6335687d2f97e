/*
 * Same two-step chain as DownloadBanner, built from the file providers under file-specific tags,
 * with stepListener passed to the first step only.
 */
package app.ui.ads;

import android.view.ViewGroup;

import ads.admob.nativead.NativeAdPresenter;
import ads.chain.AdChain;
import ads.inhouse.InHouseAd;

public class FileBanner extends AdChain {
	public FileBanner(ViewGroup container) {
		addStep(new NativeAdPresenter(container, AdProviders.fileAdmobAds(), "FileNativeBanner_AdMob", this.stepListener));
		addStep(new InHouseAd(container, AdProviders.fileInHouseAds(), "FileNativeBanner_InHouse"));
	}
}
