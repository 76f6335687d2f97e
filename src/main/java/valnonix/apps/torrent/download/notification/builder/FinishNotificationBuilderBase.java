/*
 * Shared logic for download-finished notifications; subclasses provide only the channel setup and
 * the raw Notification.Builder. build requires a title and ensures the channel. It then sets the
 * finish icon, the fixed finished text from resources, a tap intent chosen by the action, and
 * auto-cancel so a tap dismisses the notification.
 */
package valnonix.apps.torrent.download.notification.builder;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.download.notification.FinishNotificationBuilder;

public abstract class FinishNotificationBuilderBase implements FinishNotificationBuilder {

    private Context context;
    private String title;
    /**
     * Optional: null, or any value other than the download-view key, makes a tap open the file
     * view.
     */
    private String action;

    public FinishNotificationBuilderBase(Context context) {
        this.context = context;
    }


    protected abstract void ensureChannel();
    protected abstract Notification.Builder createBuilder();


    private PendingIntent getContentIntent() {
        // Null is checked first, so a missing action falls through to the file view instead of
        // throwing. For example, setAction("SHOW_DOWNLOAD_VIEW_PARAM") opens downloads, while
        // setAction("x") opens files.
        if (action != null && action.equals("SHOW_DOWNLOAD_VIEW_PARAM")) {
            return NotificationIntents.getShowDownloadIntent(context);
        }
        else {
            return NotificationIntents.getShowFileIntent(context);
        }
    }

    private String getText() {
        return this.context.getString(R.string.notificationDownloadFinishedText);
    }

    private void validate() {
        if (title == null) {
            throw new RuntimeException("Title not set in download finish notification builder");
        }
    }

    @Override
    public Notification build() {
        this.validate();
        this.ensureChannel();

        Notification.Builder builder = this.createBuilder();
        builder.setSmallIcon(this.getIcon())
                .setContentTitle(this.title)
                .setContentText(this.getText())
                .setContentIntent(this.getContentIntent())
                .setAutoCancel(true);

        return builder.build();
    }

    @Override
    public FinishNotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public FinishNotificationBuilder setAction(String action) {
        this.action = action;
        return this;
    }

    protected Context getContext() {
        return context;
    }

    private int getIcon() {
        return R.drawable.ic_notification_finish;
    }
}
