/*
 * Error notification builder for API 26 and later. Before each build, the base class calls
 * ensureChannel. The first time in a process, ensureChannel registers a low-importance error
 * channel with vibration and a badge, and afterwards it does nothing. createBuilder then binds the
 * notification to that same channel id.
 */
package valnonix.apps.torrent.download.notification.builder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import app.device.VibratorHelper;
import valnonix.apps.torrent.R;

public class OreoErrorNotificationBuilder extends AbstractErrorNotificationBuilder {

    private static boolean channelCreated = false;

    public OreoErrorNotificationBuilder(Context context) {
        super(context);
    }

    private void createChannel() {
        if (channelCreated) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                "DOWNLOAD_ERROR_CHANNEL_ID",
                getContext().getString(R.string.notificationDownloadErrorChannelName),
                NotificationManager.IMPORTANCE_LOW);
        channel.enableVibration(true);
        // Pattern {0, d}: vibration starts with no delay and lasts d milliseconds, where d is
        // taken from VibratorHelper.
        channel.setVibrationPattern(new long[] { 0, new VibratorHelper(getContext()).getVibrationDuration() });
        channel.setShowBadge(true);

        NotificationManager manager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        channelCreated = true;
    }

    protected void ensureChannel() {
        this.createChannel();
    }

    @Override
    protected Notification.Builder createBuilder() {
        return new Notification.Builder(this.getContext(), "DOWNLOAD_ERROR_CHANNEL_ID");
    }
}
