/*
 * Sends a shared or viewed link to ExternalDownloadActivity, confirms its add dialog and checks
 * which service request the click starts. The shared helper first empties the record of started
 * services, so only requests made by the click are searched, then returns the first one with the
 * wanted action.
 */
package valnonix.apps.torrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import valnonix.apps.torrent.R;

@RunWith(RobolectricTestRunner.class)
public class ExternalDownloadActivityTest {

    /** Opens the activity with the intent, checks the dialog's link, adds it and returns the service request. */
    private Intent addThroughDialog(Intent intent, String link, String action) {
        // Started services are recorded on the application, so the search goes through its shadow.
        Application app = RuntimeEnvironment.getApplication();
        ExternalDownloadActivity activity = Robolectric.buildActivity(ExternalDownloadActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's link field must come filled in with the link from the intent.
        assertEquals(link, ((EditText) dialog.findViewById(R.id.url)).getText().toString());
        while (shadowOf(app).getNextStartedService() != null) ;
        // Services started during set-up are drained by the empty loop above, so any request found
        // below comes from this click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main thread, after which the activity must be
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Requests with other actions are skipped; the first with the wanted action is returned.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            if (action.equals(started.getAction()))
                return started;
        throw new AssertionError("no " + action + " request");
    }

    @Test
    public void sentMagnetLinkReachesTheTorrentEngine() {
        String magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=sample";
        // The link arrives as plain shared text, not as intent data.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, magnet);
        Intent request = addThroughDialog(send, magnet, "TORRENT_ADD_REQ");
        assertEquals(magnet, request.getStringExtra("TORRENT_URI_PARAM"));
    }

    @Test
    public void viewedHttpLinkReachesTheDownloader() {
        // Viewed links carry the URL as the intent's data.
        String url = "http://127.0.0.1:8080/files/video.mp4";
        Intent request = addThroughDialog(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), url, "DOWNLOAD_START_REQ");
        assertEquals(url, request.getStringExtra("URL_PARAM"));
        // The target path must end with the last segment of the URL path.
        assertTrue(request.getStringExtra("FILEPATH_PARAM").endsWith("video.mp4"));
    }

}
