package valnonix.apps.torrent.activity;

import android.app.Activity;

/**
 * Takes links from other apps; the PIN lock lets it through (PinController).
 */
public class ExternalDownloadActivity extends Activity {
}
