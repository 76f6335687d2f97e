/*
 * Builds the notification the download service shows while it runs in the foreground, posted on a
 * quiet channel. build first calls createChannel, which registers the channel with the system
 * notification manager the first time and skips it afterwards. It then assembles a notification on
 * that channel whose tap opens the download view. Channels exist only from API 26, so this class
 * is meant for those releases only.
 */
package valnonix.apps.torrent.download.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.download.notification.builder.NotificationIntents;

/**
 * Notification shown while the download service runs in the foreground.
 */
@TargetApi(Build.VERSION_CODES.O)
public class ForegroundNotification {

    private Context context;

    /**
     * Static, so the channel is registered once per process, no matter how many instances are
     * built.
     */
    private static boolean channelCreated = false;


    public ForegroundNotification(Context context) {
        this.context = context;
    }


    private void createChannel() {
        if (channelCreated) {
            return;
        }
        // This id must match the one passed to Notification.Builder in build so the notification
        // lands on this channel; low importance, with no lights, vibration or badge.
        NotificationChannel channel = new NotificationChannel(
                "SERVICE_FOREGROUND_CHANNEL_ID",
                context.getString(R.string.notificationDownloadServiceChannelName),
                NotificationManager.IMPORTANCE_LOW);
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        channelCreated = true;
    }


    public Notification build() {
        createChannel();
        return new Notification.Builder(context, "SERVICE_FOREGROUND_CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_notification_service)
                .setContentTitle(context.getString(R.string.notificationDownloadServiceText))
                .setContentIntent(NotificationIntents.getShowDownloadIntent(context))
                .build();
    }
}
