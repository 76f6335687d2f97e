/*
 * Picks the error notification builder for the running Android version. API 26 (Oreo) and later
 * get a builder that posts through a notification channel, and older releases get one without
 * channels. Each call returns a fresh builder.
 */
package valnonix.apps.torrent.download.notification;

import android.content.Context;
import android.os.Build;

import valnonix.apps.torrent.download.notification.builder.LegacyErrorNotificationBuilder;
import valnonix.apps.torrent.download.notification.builder.OreoErrorNotificationBuilder;

/**
 * Factory for creating the error notification when a download fails.
 *
 */
public class ErrorNotificationFactory {

    public static ErrorNotificationBuilder create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new OreoErrorNotificationBuilder(context);
        }
        else {
            return new LegacyErrorNotificationBuilder(context);
        }
    }
}
