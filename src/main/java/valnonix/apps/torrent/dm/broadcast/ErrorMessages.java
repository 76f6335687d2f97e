/*
 * Picks the user-facing text for a failed download. Connection failures get a message chosen from
 * the current network state; any other failure is looked up by its error code.
 */
package valnonix.apps.torrent.dm.broadcast;

import app.torrent.status.ConnectionChecker;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.dm.info.DownloadItem;

public class ErrorMessages {

    /**
     * Both texts are read once, when the class is first initialized, through the application
     * instance, so MyApplication.getInstance() must already return it by then.
     */
    private final static String WIFI_DOWN_MESSAGE = getStringResource(R.string.notificationDownloadErrorWifiDown);
    private final static String CONNECTION_DOWN_MESSAGE = getStringResource(R.string.notificationDownloadErrorConnectionDown);


    public static String getErrorMessage(DownloadItem item){
        if (item.isConnectionError()){
            return getNetworkErrorMessage();
        } else {
            return app.torrent.status.ErrorMessages.getMessageForCode(item.getErrorCode());
        }
    }

    /**
     * The order of the checks matters. No connection at all wins; next, wifi-only mode while not
     * on wifi; otherwise the generic connection-lost text.
     */
    private static String getNetworkErrorMessage() {
        if (!ConnectionChecker.isConnected()) {
            return CONNECTION_DOWN_MESSAGE;
        }
        if (!ConnectionChecker.isAnyNetworkAllowed() && !ConnectionChecker.isOnWifi()) {
            return WIFI_DOWN_MESSAGE;
        }
        return app.torrent.status.ErrorMessages.getConnectionLostMessage();
    }

    private static String getStringResource(int ind){
        return MyApplication.getInstance().getString(ind);
    }
}
