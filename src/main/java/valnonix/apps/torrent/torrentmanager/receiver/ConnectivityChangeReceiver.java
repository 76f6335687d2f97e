/*
 * Forwards each connectivity broadcast to a new TorrentCommander as a connectivity-change notice,
 * without reading the intent.
 */
package valnonix.apps.torrent.torrentmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

import valnonix.apps.torrent.torrentmanager.TorrentCommander;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

	private static final String logTag = ConnectivityChangeReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			TorrentCommander commander = new TorrentCommander();
			commander.notifyConnectivityChanged();
		} catch (Exception e) {
			// Any exception from the commander is only logged at debug level, so onReceive never
			// throws back to the broadcast dispatcher.
			Logger.debug(logTag, "Exception while handling connectivity intent");
		}
	}
}
