/*
 * Checks that a list row reused for another download shows that download's state after the
 * periodic refresh, not the state of the item it showed first.
 */
package app.torrent.ui.downloads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DownloadManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.db.DaoFactory;
import valnonix.apps.torrent.R;
import valnonix.apps.torrent.dm.info.DownloadItem;

@RunWith(RobolectricTestRunner.class)
public class TorrentListAdapterTest {

    @Test
    public void periodicRefreshShowsARecycledRowItsOwnDownload() {
        // This download gets the failed status with an error code; the second insert stays without
        // one.
        DownloadItem failed = new DownloadItem("/sdcard/b.bin", "http://example.com/b.bin");
        DaoFactory.getDownloadDao().insert(failed);
        DaoFactory.getDownloadDao().updateStatusAndError(failed.getDownloadId(), DownloadManager.STATUS_FAILED, 2002);
        DaoFactory.getDownloadDao().insert(new DownloadItem("/sdcard/a.bin", "http://example.com/a.bin"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorrentListAdapter adapter = new TorrentListAdapter(activity);

        // One row shows a.bin, then is scrolled out and bound again for the failed b.bin.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // The refresh must read each bound row's current item, here the failed one, so its error
        // view is shown.
        adapter.refreshBoundItems();

        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.error).getVisibility());
    }
}
