/*
 * Static reset entry points for banners, ads and trackers; each returns without doing anything.
 */
package app.ui.ads;

public class AdHelpers {
	public static void resetBanners() {
	}

	public static void resetAds() {
	}

	public static void resetTrackers() {
	}
}
