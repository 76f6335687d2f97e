/*
 * Starts MasterActivity under Robolectric and checks its two-tab pager: which tabs it has, their
 * titles and which tab a start extra selects. The start helper clears networks first and runs
 * pending main-looper work before returning the pager.
 */
package valnonix.apps.torrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;


import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {

    /**
     * Returns the pager after the pending main-looper work, so page changes posted during start
     * have already applied.
     */
    private ViewPager start(Intent intent) {
        // Offline, so the start makes no new-app check over the network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.masterPager);
    }

    @Test
    public void startsUnderMyApplicationWithBothTabsDownloadsFirst() {
        // The test application must be the app's own class, taken from its manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        ViewPager pager = start(new Intent(RuntimeEnvironment.getApplication(), MasterActivity.class));
        // Two pages, Downloads at index 0 and Files at index 1; with no extra the pager stays on
        // the first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Downloads", pager.getAdapter().getPageTitle(0));
        assertEquals("Files", pager.getAdapter().getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void appStartViewExtraOpensTheFilesTab() {
        // This start-view value selects the Files page, index 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterActivity.class)
                .putExtra("APP_START_VIEW", "SHOW_FILE_VIEW_PARAM");
        assertEquals(1, start(intent).getCurrentItem());
    }
}
