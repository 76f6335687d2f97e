/*
 * Fluent contract for a download-progress notification; the builders in this package require
 * title, pending flag, percent and id before build.
 */
package valnonix.apps.torrent.download.notification;

import android.app.Notification;

/**
 * Builders for creating the progress notifications.
 */
public interface ProgressNotificationBuilder {

    Notification build();

    ProgressNotificationBuilder setTitle(String title);

    ProgressNotificationBuilder setPending(boolean value);

    ProgressNotificationBuilder setPercent(int value);

    ProgressNotificationBuilder setId(int notificationId);
}
