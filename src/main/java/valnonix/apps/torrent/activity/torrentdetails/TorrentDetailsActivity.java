/*
 * Screen that shows the details of one torrent. It reads a TorrentId from the launching intent,
 * closes itself when none is given, and otherwise places a TorrentDetailsFragment in the content
 * frame. Its action bar offers up navigation, which behaves like back, and a share action that
 * sends the torrent's name and magnet link.
 */
package valnonix.apps.torrent.activity.torrentdetails;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.log.Logger;
import app.toolbar.ActionBarConfigurator;
import app.torrent.status.Navigator;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.torrentdetails.tabs.TorrentDetailsFragment;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

public class TorrentDetailsActivity extends AppCompatActivity {

    private static final String TAG = TorrentDetailsActivity.class.getSimpleName();

    /**
     * Stays null only on the path where the activity finishes in onCreate.
     */
    private TorrentId torrentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torrent_details_main_content_view);
        // The layout must be set first so the toolbar view exists, and the toolbar must become the
        // action bar before getSupportActionBar is configured.
        setupToolbar();
        ActionBarConfigurator.configure(getSupportActionBar());
        // Looked up under the same TORRENT_ID_PARAM key that the details pager uses for its
        // fragment arguments; a missing bundle and a missing key both give null.
        torrentId = getIntent().getExtras() == null ? null : (TorrentId)getIntent().getExtras().get("TORRENT_ID_PARAM");
        if (torrentId == null) {
            Logger.debug(TAG, "No torrentId given");
            // Returning right after finish keeps the fragment from being added with a null id.
            finish();
            return;
        }
        // After a recreation the fragment manager has restored the details fragment already.
        if (savedInstanceState == null)
            showDetailsFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.torrent_details_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the action bar takes the same path as the system back button.
                onBackPressed();
                return true;
            case R.id.torrentShare:
                // The name and the magnet link are fetched fresh at share time, each through a new
                // TorrentCommander.
                Navigator.shareText(this, getTorrentName(), getTorrentLink());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private String getTorrentName() {
        return new TorrentCommander().getTorrent(torrentId).getName();
    }

    private String getTorrentLink() {
        return new TorrentCommander().getMagnetUri(torrentId);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    private void showDetailsFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.contentFrame, TorrentDetailsFragment.newInstance(torrentId), TorrentDetailsFragment.tag);
        transaction.commit();
    }
}
