/*
 * Turns power connect and disconnect broadcasts into a charging flag for a newly created download
 * controller: connected passes true, disconnected passes false, and any other action is ignored.
 */
package valnonix.apps.torrent.dm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;
import valnonix.apps.torrent.dm.DownloadController;

/**
 * Forwards power connect/disconnect events to the download controller.
 */
public class PowerConnectDisconnectReceiver extends BroadcastReceiver {

  final private static String logTag = PowerConnectDisconnectReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    try {

      // A broadcast with no action is dropped here, so the equals calls below never run on null.
      if(intent.getAction() == null) return;

      if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
        DownloadController dm = new DownloadController();
        dm.onBatteryChargingChanged(true);

      } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
        DownloadController dm = new DownloadController();
        dm.onBatteryChargingChanged(false);
      }

    } catch (Exception e) {
      // Failures are only logged at debug level, so a controller error does not escape onReceive.
      Logger.debug(logTag, "Exception while handling power intent");
    }

  }
}
