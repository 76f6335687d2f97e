/*
 * Shared logic for download-error notifications; subclasses supply only the channel setup and the
 * raw Notification.Builder. Callers set a title and text, and then build validates both and lets
 * the subclass ensure its channel. It then fills in the error icon, the title, the prefixed text,
 * a tap intent that opens the download view, and auto-cancel so a tap dismisses the notification.
 */
package valnonix.apps.torrent.download.notification.builder;

import android.app.Notification;
import android.content.Context;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.download.notification.ErrorNotificationBuilder;

public abstract class AbstractErrorNotificationBuilder implements ErrorNotificationBuilder {

    private Context context;
    private String textPrefix;
    private String title;
    private String text;

    public AbstractErrorNotificationBuilder(Context context) {
        this.context = context;
        // The prefix is read from resources once, at construction, and buildText puts it before
        // every message.
        this.textPrefix = context.getString(R.string.notificationDownloadErrorTextPrefix);
    }

    protected abstract void ensureChannel();
    protected abstract Notification.Builder createBuilder();


    /**
     * For the text "disk full" this yields the prefix, one space, then "disk full".
     */
    private String buildText() {
        return textPrefix + " " + text;
    }

    private void validate() {
        if (this.title == null) {
            throw new RuntimeException("Title not set in download error notification builder");
        }
        if (this.text == null) {
            throw new RuntimeException("Text not set in download error notification builder");
        }
    }

    @Override
    public Notification build() {
        this.validate();
        // The channel is ensured before createBuilder, so the channel that the builder names is
        // already registered.
        this.ensureChannel();

        Notification.Builder builder = this.createBuilder();
        builder.setSmallIcon(this.getIcon())
                .setContentTitle(title)
                .setContentText(this.buildText())
                .setContentIntent(NotificationIntents.getShowDownloadIntent(this.context))
                .setAutoCancel(true);

        return builder.build();
    }

    @Override
    public ErrorNotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public ErrorNotificationBuilder setText(String text) {
        this.text = text;
        return this;
    }

    protected Context getContext() {
        return context;
    }

    private int getIcon() {
        return R.drawable.ic_notification_error;
    }
}
