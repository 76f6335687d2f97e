/*
 * Combines the download-interface preference with live connectivity, using a fresh
 * ConnectivityChecker for each call.
 */
package app.torrent.status;

import app.log.Logger;
import app.network.ConnectivityChecker;
import app.prefs.AppPreferences;

public class ConnectionChecker {

    private static final String TAG = "b";

    /**
     * Checks only the preference, not whether any network is actually up.
     */
    public static boolean isAnyNetworkAllowed() {
        return AppPreferences.getDownloadInterface() == AppPreferences.DownloadInterface.ANY;
    }

    private static ConnectivityChecker createNetworkHelper() {
        return new ConnectivityChecker(valnonix.apps.torrent.application.MyApplication.getInstance());
    }

    public static boolean isConnected() {
        return createNetworkHelper().isOnline();
    }

    /**
     * Wi-Fi-only needs a Wi-Fi connection, and ANY needs any connection. Any other preference
     * value, or an exception while checking, yields false after logging.
     */
    public static boolean isNetworkAllowed() {
        try {
            AppPreferences.DownloadInterface downloadInterface = AppPreferences.getDownloadInterface();

            if (downloadInterface == AppPreferences.DownloadInterface.ONLY_WIFI && isOnWifi()) {
                return true;
            } else if (downloadInterface == AppPreferences.DownloadInterface.ANY && isConnected()) {
                return true;
            }

        } catch (Exception e) {
            Logger.error(TAG, "Can't check connection status", e);
        }

        return false;
    }

    public static boolean isOnWifi() {
        return createNetworkHelper().isWifiConnected();
    }
}
