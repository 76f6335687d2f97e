/*
 * Creates a new foreground-service notification helper for the given context; no version check
 * happens here.
 */
package valnonix.apps.torrent.download.notification;

import android.content.Context;

/**
 * Factory for creating foreground notifications.
 */
public class ForegroundNotificationFactory {

    public static ForegroundNotification create(Context context) {
        return new ForegroundNotification(context);
    }
}
