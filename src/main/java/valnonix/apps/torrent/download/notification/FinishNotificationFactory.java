/*
 * Returns a new finish notification builder that matches the device. On API 26 and later it is the
 * channel-based builder, and below that it is the builder without channels. The title and action
 * start unset on every call, so callers must set them each time.
 */
package valnonix.apps.torrent.download.notification;

import android.content.Context;
import android.os.Build;

import valnonix.apps.torrent.download.notification.builder.LegacyFinishNotificationBuilder;
import valnonix.apps.torrent.download.notification.builder.OreoFinishNotificationBuilder;

/**
 * Factory class for FinishNotificationBuilder. Builder for displaying notification after item is downloaded.
 */
public class FinishNotificationFactory {

    public static FinishNotificationBuilder create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new OreoFinishNotificationBuilder(context);
        }
        else {
            return new LegacyFinishNotificationBuilder(context);
        }
    }
}
