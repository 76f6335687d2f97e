/*
 * Remembers whether WiFi and mobile were connected at the last refresh and reports a loss when
 * either has since gone down.
 */
package app.network;

import android.content.Context;

public class ConnectivityState {

    private ConnectivityChecker checker;
    private boolean mobileConnected;
    private boolean wifiConnected;

    public ConnectivityState(Context context) {
        checker = new ConnectivityChecker(context);
        refresh();
    }

    /**
     * True only if mobile was up at the last snapshot and is down now; a network coming up is
     * never reported.
     */
    private boolean mobileDropped() {
        return mobileConnected && !checker.isMobileConnected();
    }

    private boolean wifiDropped() {
        return wifiConnected && !checker.isWifiConnected();
    }

    public boolean hasLostConnection() {
        return wifiDropped() || mobileDropped();
    }

    /**
     * Call after handling a loss so later checks compare against the current state.
     */
    public void refresh() {
        wifiConnected = checker.isWifiConnected();
        mobileConnected = checker.isMobileConnected();
    }

}
