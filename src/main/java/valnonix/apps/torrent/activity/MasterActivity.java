/*
 * Builds the main screen: the toolbar switcher, the more-actions menu with its update notice, and
 * a pager whose adapter is told every selected page. Back presses and option items go to the pager
 * adapter first and fall back to the activity. As an ActivityLauncher, the activity keeps one
 * result callback per request code until that result arrives. On each start it checks for a newer
 * app and may show a dialog that opens the stored link.
 */
package valnonix.apps.torrent.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.activity.result.ActivityLauncher;
import app.popup.ClickablePopup;
import app.rating.RatePrompt;
import app.share.IntentLauncher;
import app.store.StoreLinks;
import app.torrent.status.Navigator;
import app.update.UpdateNotifier;
import app.newapp.NewAppDialog;
import app.toolbar.ToolbarSwitcher;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.mainmenu.MainPagerAdapter;
import valnonix.apps.torrent.activity.mainmenu.MoreActionsMenu;

/**
 * The main screen: a toolbar, and a pager with the Downloads and Files tabs.
 */
public class MasterActivity extends AppCompatActivity implements ActivityLauncher {

    /**
     * Keyed by request code, so a second launch with the same code replaces the earlier callback.
     * The map is not saved in instance state, so it lasts only as long as this activity object.
     */
    private final SparseArray<ResultCallback> resultCallbacks = new SparseArray<>();
    private ToolbarSwitcher toolbarSwitcher;
    private MainPagerAdapter pagerAdapter;
    private MoreActionsMenu menuHandler;
    private UpdateNotifier updateNotifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);
        toolbarSwitcher = new ToolbarSwitcher(findViewById(R.id.masterRoot));
        setSupportActionBar(toolbarSwitcher.getToolbar());
        updateNotifier = new UpdateNotifier(this);
        // The menu handler and the action bar share the switcher's toolbar.
        menuHandler = new MoreActionsMenu(toolbarSwitcher.getToolbar(), this::onMenuItemClick, updateNotifier);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getResources());
        ViewPager pager = findViewById(R.id.masterPager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pagerAdapter.selectPage(position);
            }
        });
        ((TabLayout) findViewById(R.id.masterTabs)).setupWithViewPager(pager);
        // Page 1 opens when the intent's APP_START_VIEW asks for the file view, otherwise page 0.
        // The page is set without animation and also passed to selectPage directly, because the
        // change listener may not report the start page.
        int page = "SHOW_FILE_VIEW_PARAM".equals(getIntent().getStringExtra("APP_START_VIEW")) ? 1 : 0;
        pager.setCurrentItem(page, false);
        pagerAdapter.selectPage(page);
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateNotifier.checkForNewApp();
        NewAppDialog.showDialog(this, updateNotifier, new NewAppDialog.NewAppDialogListener() {
            @Override
            public void onDialogShown() {
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button opens the stored update link.
                if (which == DialogInterface.BUTTON_POSITIVE)
                    IntentLauncher.openLink(MasterActivity.this, updateNotifier.getStoredUrl());
            }
        });
    }

    public ClickablePopup getMenuHandler() {
        return menuHandler;
    }

    public ToolbarSwitcher getToolbarHolder() {
        return toolbarSwitcher;
    }

    /**
     * Returns true for the ids handled here and false for others, so the menu handler learns
     * whether the item was used.
     */
    private boolean onMenuItemClick(int id) {
        if (id == R.id.ivdAd) {
            IntentLauncher.openLink(this, StoreLinks.getInstaVdUrl());
        } else if (id == R.id.rateUs) {
            // The rating is marked as given before the store page opens, whether or not the user
            // actually rates.
            new RatePrompt().markRatingGiven();
            IntentLauncher.openLink(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
        } else if (id == R.id.appShare) {
            Navigator.shareApp(this);
        } else if (id == R.id.settings) {
            Navigator.openSettings(this);
        } else if (id == R.id.newAppVersion) {
            IntentLauncher.openLink(this, updateNotifier.getStoredUrl());
        } else if (id == R.id.quit) {
            finish();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!pagerAdapter.handleBackPressed())
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return pagerAdapter.selectCurrentMenuItem(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void startForResult(Intent intent, int requestCode, ResultCallback callback) {
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            // The callback is removed before it is called, so a callback that relaunches with the
            // same code keeps its new entry. A result with no callback is ignored.
            resultCallbacks.remove(requestCode);
            callback.onResult(resultCode, data);
        }
    }
}
