/*
 * Fluent contract for a download-error notification: set title and text, then call build.
 */
package valnonix.apps.torrent.download.notification;

import android.app.Notification;

public interface ErrorNotificationBuilder {

    Notification build();

    ErrorNotificationBuilder setTitle(String title);

    ErrorNotificationBuilder setText(String text);
}
