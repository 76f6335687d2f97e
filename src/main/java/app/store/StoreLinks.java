/*
 * Builds app store listing URLs for two apps, each tagged with this app's package name as the
 * referrer source, and checks whether one of them is installed.
 */
package app.store;

import android.content.Context;

import app.core.AppContextHolder;
import app.device.PackageChecker;

public class StoreLinks {
    /**
     * Evaluated during class initialization, so the application context must be available before
     * any member of this class is first used.
     */
    private static final String REFERRER_SUFFIX = "&utm_source=" + appContext().getPackageName();
    private static final String INSTA_VD_URL = "https://play.google.com/store/apps/details?id=valnonix.apps.instavd" + REFERRER_SUFFIX;
    private static final String TARGET_CAM_URL = "https://play.google.com/store/apps/details?id=valnonix.apps.targetcam.monitor" + REFERRER_SUFFIX;

    private static Context appContext() {
        return AppContextHolder.getApplication();
    }

    public static String getInstaVdUrl() {
        return INSTA_VD_URL;
    }

    public static String getTargetCamUrl() {
        return TARGET_CAM_URL;
    }

    public static boolean isInstaVdMissing() {
        // A new checker is created on every call.
        return !new PackageChecker(appContext()).isInstalled("valnonix.apps.instavd");
    }
}
