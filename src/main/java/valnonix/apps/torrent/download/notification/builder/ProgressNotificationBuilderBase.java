/*
 * Shared logic for download-progress notifications; subclasses supply the channel setup and the
 * raw Notification.Builder. Callers set the title, pending flag, percent and id, and build rejects
 * any missing value and then ensures the channel. It derives the text, the bar position and the
 * indeterminate mode from the pending flag and percent. The notification is ongoing, opens the
 * download view on tap, and from API 20 carries a sort key taken from the id.
 */
package valnonix.apps.torrent.download.notification.builder;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.download.notification.ProgressNotificationBuilder;

public abstract class ProgressNotificationBuilderBase implements ProgressNotificationBuilder {

    private Context context;

    private String textPending;
    private String textDownloading;

    private String title;
    /**
     * Boxed so that null means not set; validate checks these before getProgress and getText unbox
     * them.
     */
    private Boolean pending;
    private Integer percent;
    private Integer id;

    public ProgressNotificationBuilderBase(Context context) {
        this.context = context;
        this.textDownloading = context.getString(R.string.notificationDownloadingText);
        this.textPending = context.getString(R.string.downloadPending);
    }


    protected abstract void ensureChannel();
    protected abstract Notification.Builder createBuilder();


    /**
     * A pending download shows an empty bar; otherwise the bar sits at the percent, out of the
     * fixed maximum of 100.
     */
    private int getProgress() {
        return pending ? 0 : percent;
    }

    private boolean isIndeterminate() {
        // A running download at 0 percent shows a moving bar instead of an empty one; a pending
        // download does not, so its bar stays plainly empty.
        return !pending && percent == 0;
    }

    /**
     * Pending false with percent 42 gives the downloading text plus " (42%)", and percent 0 gives
     * the downloading text alone. Pending true gives the pending text whatever the percent.
     */
    private String getText() {
        if (pending) {
            return textPending;
        }
        else if (percent == 0) {
            return textDownloading;
        }
        else {
            return textDownloading + " (" + percent.toString() + "%)";
        }
    }

    private void validate() {
        if (title == null) {
            throw new RuntimeException("Title not set in download progress notification builder");
        }
        if (pending == null) {
            throw new RuntimeException("IsPending flag not set in download progress notification builder");
        }
        if (percent == null) {
            throw new RuntimeException("Percent progress not set in download progress notification builder");
        }
        if (id == null) {
            throw new RuntimeException("Notification id not set in download progress notification builder");
        }
    }

    @Override
    public Notification build() {
        this.validate();
        this.ensureChannel();

        Notification.Builder builder = this.createBuilder()
                .setSmallIcon(R.drawable.ic_notification_progress)
                .setContentTitle(title)
                .setContentText(this.getText())
                .setProgress(100, this.getProgress(), this.isIndeterminate())
                .setOngoing(true)
                .setContentIntent(NotificationIntents.getShowDownloadIntent(this.context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // The sort key is compared as a string, so id 10 sorts before id 9.
            builder.setSortKey(id.toString());
        }

        return builder.build();
    }

    @Override
    public ProgressNotificationBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public ProgressNotificationBuilder setPending(boolean value) {
        this.pending = value;
        return this;
    }

    @Override
    public ProgressNotificationBuilder setPercent(int value) {
        this.percent = value;
        return this;
    }

    @Override
    public ProgressNotificationBuilder setId(int id) {
        this.id = id;
        return this;
    }

    protected Context getContext() {
        return context;
    }
}
