/*
 * Builds the tap intent for a finished download, then the one for a running download, and checks
 * through Robolectric's PendingIntent shadow that the first still carries its own start-view
 * extra.
 */
package valnonix.apps.torrent.download.notification.builder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Download notifications: what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBuildersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void finishTapStillOpensFilesAfterProgressIsPosted() {
        PendingIntent finish = NotificationIntents.getShowFileIntent(app);
        // Built only for its effect on the earlier intent; the assertion fails if it changed the
        // saved extra of the finish intent.
        NotificationIntents.getShowDownloadIntent(app);
        assertEquals("SHOW_FILE_VIEW_PARAM", shadowOf(finish).getSavedIntent().getStringExtra("APP_START_VIEW"));
    }
}
