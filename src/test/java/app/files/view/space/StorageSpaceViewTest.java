package app.files.view.space;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.prefs.AppPreferences;
import app.storage2.StorageManager;

import valnonix.apps.torrent.R;

@RunWith(RobolectricTestRunner.class)
public class StorageSpaceViewTest {

    @Test
    public void whiteTextComesBackWhenFreeSpaceRecovers() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        FrameLayout container = new FrameLayout(context);
        container.setId(R.id.emptySpaceContainer);
        TextView amount = new TextView(context);
        amount.setId(R.id.emptySpaceAmount);
        amount.setTextColor(Color.WHITE);
        container.addView(amount);
        parent.addView(container);
        StorageSpaceView view = new StorageSpaceView(context, parent);
        String path = StorageManager.getInstance().getBestPath(AppPreferences.getDownloadDirectoryRoot());

        ShadowStatFs.registerStats(path, 1000, 50, 50);
        view.refresh();
        assertEquals(ContextCompat.getColor(context, R.color.spaceLowMsgColor), amount.getCurrentTextColor());
        ShadowStatFs.registerStats(path, 1000, 500, 500);
        view.refresh();
        assertEquals(Color.WHITE, amount.getCurrentTextColor());
    }
}
