package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.log.Logger;

/**
 * Description: This is an class that wrap up @ConnectivityManager used to check the current Connectivity Status.
 */
public class ConnectivityChecker {

    private static final String TAG = "a";

    private ConnectivityManager manager;

    public ConnectivityChecker(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return true if there is network connectivity
     */
    public boolean isOnline() {
        // Only wifi and mobile are checked, so other transports count as offline. Mobile is
        // queried only when wifi is not connected.
        return isWifiConnected() || isMobileConnected();
    }

    /**
     * Check network is connect with mobile Internet
     * @return true if there is mobile network connected
     */
    public boolean isMobileConnected() {
        try {
            // A missing manager or a null NetworkInfo throws inside the try, so it is logged and
            // reported as not connected.
            NetworkInfo netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return netInfo.isConnected();

        } catch (Exception e) {
            Logger.error(TAG, "Can't check connection status", e);
        }

        return false;
    }


    /**
     * Check network is connect with WiFi Internet
     * @return true if there is WiFi network connected
     */
    public boolean isWifiConnected() {
        try {
            NetworkInfo netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return netInfo.isConnected();

        } catch (Exception e) {
            Logger.error(TAG, "Can't check connection status", e);
        }

        return false;
    }

}
