/*
 * Fluent contract for the download-finished notification: set a title and an optional action, then
 * call build.
 */
package valnonix.apps.torrent.download.notification;

import android.app.Notification;

public interface FinishNotificationBuilder {

    Notification build();

    FinishNotificationBuilder setTitle(String title);

    FinishNotificationBuilder setAction(String action);
}
