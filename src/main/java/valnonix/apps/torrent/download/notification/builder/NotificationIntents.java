package valnonix.apps.torrent.download.notification.builder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import valnonix.apps.torrent.activity.MasterActivity;

/**
 * Pending intents that open the master activity on a given start view.
 */
public class NotificationIntents {

    /**
     * @return Intent to show download page
     */
    public static PendingIntent getShowDownloadIntent(Context context) {
        return createActivityIntent(context, "SHOW_DOWNLOAD_VIEW_PARAM");
    }

    /**
     * @return Intent to show files page
     */
    public static PendingIntent getShowFileIntent(Context context) {
        return createActivityIntent(context, "SHOW_FILE_VIEW_PARAM");
    }

    private static PendingIntent createActivityIntent(Context context, String view) {
        final Intent intent = new Intent(context, MasterActivity.class);
        // The requested start view is carried in the APP_START_VIEW extra.
        intent.putExtra("APP_START_VIEW", view);

        // Each view has its own request code, so the two stay separate PendingIntents and
        // FLAG_UPDATE_CURRENT only refreshes the one for the same view.
        return PendingIntent.getActivity(context, view.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
