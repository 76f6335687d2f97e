/*
 * Returns a new progress notification builder that matches the device. API 26 and later get the
 * channel-based builder, and older releases get the channel-less one. Every value starts unset on
 * each call, so all four setters are needed before build.
 */
package valnonix.apps.torrent.download.notification;

import android.content.Context;
import android.os.Build;

import valnonix.apps.torrent.download.notification.builder.LegacyProgressNotificationBuilder;
import valnonix.apps.torrent.download.notification.builder.OreoProgressNotificationBuilder;

/**
 * Factory for creating the progress notifications.
 */
public class ProgressNotificationFactory {

    public static ProgressNotificationBuilder create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new OreoProgressNotificationBuilder(context);
        }
        else {
            return new LegacyProgressNotificationBuilder(context);
        }
    }
}
