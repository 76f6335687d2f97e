/*
 * Supplies the four ad providers used by the download and file banners. Two in-house providers
 * each show one fixed button, and two native-template providers are set up by layout and display
 * flags. Each provider is built on first request and then kept in a static field, so every banner
 * of one kind shares the same instance. The static initializer builds the binder and click handler
 * that both in-house providers share.
 */
package app.ui.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import ads.template.NativeAdControls;
import ads.template.NativeAdTemplate;
import app.share.IntentLauncher;
import app.store.StoreLinks;
import app.prefs.AppPreferences;

import java.util.Arrays;
import java.util.List;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;

public class AdProviders {
	/**
	 * Null until the matching accessor is first called; after that they keep the same instance for
	 * the life of the process.
	 */
	private static NativeAdControls downloadInHouseProvider;
	private static NativeAdControls fileInHouseProvider;
	/**
	 * Shared by both in-house providers, so changing either one changes the download and the file
	 * banner together.
	 */
	private static final NativeAdControls.ButtonClickHandler targetCamAdBinder;
	private static final View.OnClickListener openTargetCamLink;
	private static NativeAdTemplate fileAdmobProvider;
	private static NativeAdTemplate downloadAdmobProvider;

	static {
		NativeAdControls.ButtonClickHandler ivdAdBinder = view -> bindInHouseAd(view, R.drawable.in_house_icon_ivd, R.string.inHouseAdIvdHeadline, R.string.inHouseAdIvdBody);
		// Fills the in-house layout's icon, headline and body from fixed resources through
		// bindInHouseAd.
		targetCamAdBinder = view -> bindInHouseAd(view, R.drawable.in_house_icon_targetcam, R.string.inHouseAdTargetCamHeadline, R.string.inHouseAdTargetCamBody);
		View.OnClickListener openInstaVdLink = view -> IntentLauncher.openLink(view.getContext(), StoreLinks.getInstaVdUrl());
		// Opens the StoreLinks URL through IntentLauncher with the clicked view's own context.
		openTargetCamLink = view -> IntentLauncher.openLink(view.getContext(), StoreLinks.getTargetCamUrl());
	}

	public static NativeAdControls downloadInHouseAds() {
		// Checks for null and creates on first use only; later calls return the cached instance.
		if (downloadInHouseProvider == null) {
			downloadInHouseProvider = new DownloadInHouseAds();
		}
		return downloadInHouseProvider;
	}

	public static NativeAdTemplate downloadAdmobAds() {
		if (downloadAdmobProvider == null) {
			// Built with MyApplication.getInstance() rather than a caller's context, so the cached
			// provider is not tied to any one screen.
			downloadAdmobProvider = new DownloadAdmobAds(MyApplication.getInstance());
		}
		return downloadAdmobProvider;
	}

	public static NativeAdControls fileInHouseAds() {
		if (fileInHouseProvider == null) {
			fileInHouseProvider = new FileInHouseAds();
		}
		return fileInHouseProvider;
	}

	public static NativeAdTemplate fileAdmobAds() {
		if (fileAdmobProvider == null) {
			fileAdmobProvider = new FileAdmobAds(MyApplication.getInstance());
		}
		return fileAdmobProvider;
	}

	/**
	 * The inflated view must contain adIcon, adHeadline and adBody, or the lookups return null and
	 * the calls fail. The icon is loaded through AppCompatResources so vector drawables resolve.
	 */
	private static void bindInHouseAd(View view, int icon, int headline, int body) {
		((ImageView) view.findViewById(R.id.adIcon)).setImageDrawable(AppCompatResources.getDrawable(view.getContext(), icon));
		((TextView) view.findViewById(R.id.adHeadline)).setText(headline);
		((TextView) view.findViewById(R.id.adBody)).setText(body);
	}

	/**
	 * Offers one button using the download list's in-house layout together with the shared binder
	 * and click handler. A new list is built on each call.
	 */
	private static class DownloadInHouseAds extends NativeAdControls {
		private DownloadInHouseAds() {
		}

		public List<ActionButton> getButtons() {
			return Arrays.asList(new ActionButton[]{ActionButton.create(R.layout.download_vc_list_item_ad_in_house_banner, targetCamAdBinder, openTargetCamLink)});
		}
	}

	/**
	 * Same as the download variant, except that it uses the file list's in-house layout.
	 */
	private static class FileInHouseAds extends NativeAdControls {
		private FileInHouseAds() {
		}

		public List<ActionButton> getButtons() {
			return Arrays.asList(new ActionButton[]{ActionButton.create(R.layout.file_vc_list_item_ad_in_house_banner, targetCamAdBinder, openTargetCamLink)});
		}
	}

	/**
	 * Native-template settings for the download list: its own layout, icon at the top end,
	 * circle-cropped image, no container, and image assets returned as URLs. It is not hidden when
	 * empty.
	 */
	private static class DownloadAdmobAds extends NativeAdTemplate {
		public DownloadAdmobAds(Context context) {
			super(context);
		}

		public String getAdUnitId() {
			return "ca-app-pub-0000000000000000/0000000000";
		}

		public int getLayoutRes() {
			return R.layout.download_vc_list_item_ad_admob_native_banner;
		}

		public IconPosition getIconPosition() {
			return IconPosition.TOP_END;
		}

		public ImageTransformation getImageTransformation() {
			return ImageTransformation.CIRCLE_CROP;
		}

		public boolean shouldShowContainer() {
			return false;
		}

		public boolean returnsUrlsForImageAssets() {
			return true;
		}

		/**
		 * Read on every call instead of cached, so it follows the current stored consent choice.
		 */
		protected boolean usePersonalizedAds() {
			return AppPreferences.isPersonalizeAds();
		}

		public boolean isHiddenWhenEmpty() {
			return false;
		}
	}

	/**
	 * Same settings as the download variant, except that it uses the file list's layout.
	 */
	private static class FileAdmobAds extends NativeAdTemplate {
		public FileAdmobAds(Context context) {
			super(context);
		}

		public String getAdUnitId() {
			return "ca-app-pub-0000000000000000/0000000000";
		}

		public int getLayoutRes() {
			return R.layout.file_vc_list_item_ad_admob_native_banner;
		}

		public IconPosition getIconPosition() {
			return IconPosition.TOP_END;
		}

		public ImageTransformation getImageTransformation() {
			return ImageTransformation.CIRCLE_CROP;
		}

		public boolean shouldShowContainer() {
			return false;
		}

		public boolean returnsUrlsForImageAssets() {
			return true;
		}

		protected boolean usePersonalizedAds() {
			return AppPreferences.isPersonalizeAds();
		}

		public boolean isHiddenWhenEmpty() {
			return false;
		}
	}
}
