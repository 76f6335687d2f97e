package valnonix.apps.torrent.download.notification.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Download notifications: what a tap opens and how their channels alert. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBuildersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void finishTapStillOpensFilesAfterProgressIsPosted() {
        PendingIntent finish = NotificationIntents.getShowFileIntent(app);
        NotificationIntents.getShowDownloadIntent(app);
        assertEquals("SHOW_FILE_VIEW_PARAM", shadowOf(finish).getSavedIntent().getStringExtra("APP_START_VIEW"));
    }

    @Test
    public void finishAndErrorChannelsVibrate() {
        new OreoFinishNotificationBuilder(app).setTitle("a.mp4").build();
        new OreoErrorNotificationBuilder(app).setTitle("a.mp4").setText("failed").build();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        long[] pattern = { 0, 500 };
        assertArrayEquals(pattern, manager.getNotificationChannel("DOWNLOAD_FINISH_CHANNEL_ID").getVibrationPattern());
        assertArrayEquals(pattern, manager.getNotificationChannel("DOWNLOAD_ERROR_CHANNEL_ID").getVibrationPattern());
    }
}
