/*
 * Progress notification builder for API 26 and later. The first time in a process, ensureChannel
 * registers a low-importance download-progress channel without a badge, and the static flag skips
 * it afterwards. createBuilder binds each notification to that channel, so both must use the same
 * id.
 */
package valnonix.apps.torrent.download.notification.builder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import valnonix.apps.torrent.R;

public class OreoProgressNotificationBuilder extends ProgressNotificationBuilderBase {

    /**
     * Shared by all instances, so repeated progress updates do not register the channel again.
     */
    private static boolean channelCreated = false;

    public OreoProgressNotificationBuilder(Context context) {
        super(context);
    }

    private void createChannel() {
        if (channelCreated) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(
                "DOWNLOAD_PROGRESS_CHANNEL_ID",
                getContext().getString(R.string.notificationDownloadingChannelName),
                NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);

        NotificationManager manager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        channelCreated = true;
    }

    protected void ensureChannel() {
        this.createChannel();
    }

    @Override
    protected Notification.Builder createBuilder() {
        return new Notification.Builder(getContext(), "DOWNLOAD_PROGRESS_CHANNEL_ID");
    }
}
