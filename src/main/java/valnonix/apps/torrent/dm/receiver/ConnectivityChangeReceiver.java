/*
 * Reacts to a connectivity broadcast by creating a download controller and telling it the
 * connection changed, without reading the intent; any exception is caught and only logged at debug
 * level.
 */
package valnonix.apps.torrent.dm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;
import valnonix.apps.torrent.dm.DownloadController;

/**
 * Forwards connectivity changes to the download controller.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

  final private static String logTag = ConnectivityChangeReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // A new controller is made for each broadcast, and none is kept between calls.
      DownloadController dm = new DownloadController();
      dm.notifyConnectivityChanged();

    } catch (Exception e) {
      Logger.debug(logTag, "Exception while handling connectivity intent");
    }

  }
}
