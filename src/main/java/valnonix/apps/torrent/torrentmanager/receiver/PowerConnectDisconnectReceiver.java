/*
 * Maps charger plug and unplug broadcasts onto a new TorrentCommander's charger-plugged flag, true
 * on connect and false on disconnect; any other action is ignored.
 */
package valnonix.apps.torrent.torrentmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

import valnonix.apps.torrent.torrentmanager.TorrentCommander;

public class PowerConnectDisconnectReceiver extends BroadcastReceiver {

	private static final String logTag = PowerConnectDisconnectReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// An intent without an action matches neither case and is dropped here, before equals
			// would be called on null.
			if (intent.getAction() == null)
				return;

			if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
				TorrentCommander commander = new TorrentCommander();
				commander.setChargerPlugged(true);
			} else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
				TorrentCommander commander = new TorrentCommander();
				commander.setChargerPlugged(false);
			}
		} catch (Exception e) {
			Logger.debug(logTag, "Exception while handling power intent");
		}
	}
}
