/*
 * Follows the ad slot in the download list when the first ad source's load fails: the slot's
 * holder starts a chain of banner sources, the failure arrives on the main looper, and the
 * in-house ad takes its place. The ad must open the store link when clicked, and the adapter's
 * onDestroy must empty the slot again.
 */
package app.ui.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import ads.container.AdContainerFinder;
import app.torrent.ui.downloads.TorrentListAdapter;
import app.store.StoreLinks;

import valnonix.apps.torrent.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadListAdSlotTest {

  @Test
  public void failedAdMobLoadLeavesTheInHouseAdInTheDownloadListSlot() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    TorrentListAdapter adapter = new TorrentListAdapter(activity);
    // View type 2 is the list's ad slot; its holder builds the banner chain and loads it.
    RecyclerView.ViewHolder slot = adapter.createViewHolder(new FrameLayout(activity), 2);
    adapter.onBindViewHolder(slot, 2);
    // The container is looked up inside the slot's row, the view the banner chain fills.
    ViewGroup container = AdContainerFinder.findAdContainer((ViewGroup) slot.itemView);

    // The AdMob step is waiting for its load to end.
    assertEquals(0, container.getChildCount());

    // Runs the pending main-looper work, where the ad load ends with a failure and the chain moves
    // to its in-house ad.
    shadowOf(Looper.getMainLooper()).idle();

    // Exactly one child: the failed banner left nothing behind beside the in-house ad.
    assertEquals(1, container.getChildCount());
    View ad = container.getChildAt(0);
    assertEquals(activity.getString(R.string.inHouseAdTargetCamHeadline),
        ((TextView) ad.findViewById(R.id.adHeadline)).getText().toString());
    assertEquals(activity.getString(R.string.inHouseAdTargetCamBody),
        ((TextView) ad.findViewById(R.id.adBody)).getText().toString());

    // The click is expected to start an activity whose data is the store page link.
    ad.performClick();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Uri.parse(StoreLinks.getTargetCamUrl()), opened.getData());

    // Destroying the adapter must take the ad view out of the slot.
    adapter.onDestroy();
    assertEquals(0, container.getChildCount());
  }
}
