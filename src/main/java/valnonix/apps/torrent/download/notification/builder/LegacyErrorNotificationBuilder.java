/*
 * Error notification builder for releases before API 26. No channel is needed there, so
 * ensureChannel does nothing and the builder is made from the context alone.
 */
package valnonix.apps.torrent.download.notification.builder;

import android.app.Notification;
import android.content.Context;

public class LegacyErrorNotificationBuilder extends AbstractErrorNotificationBuilder {

    public LegacyErrorNotificationBuilder(Context context) {
        super(context);
    }

    protected void ensureChannel() {
        // no-op here
    }

    @Override
    protected Notification.Builder createBuilder() {
        return new Notification.Builder(getContext());
    }
}
