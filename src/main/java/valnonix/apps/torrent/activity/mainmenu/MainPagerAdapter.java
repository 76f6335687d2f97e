/*
 * Backs a two-page main pager: the constructor builds one DownloadsFragment and one FilesFragment
 * along with their titles, and getItem hands out those same instances. The adapter also tracks
 * which page is current, starting at the downloads page, and sends back presses and options-menu
 * clicks to that page. selectPage has to be called on every page change to keep this routing in
 * step, and filterFiles reaches the files page directly.
 */
package valnonix.apps.torrent.activity.mainmenu;

import android.content.res.Resources;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.DelegatingFragment;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.maintabs.DownloadsFragment;
import valnonix.apps.torrent.activity.maintabs.FilesFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private DownloadsFragment downloadsFragment;
    private FilesFragment filesFragment;

    private String downloadsTitle,
                   filesTitle;

    private DelegatingFragment currentFragment;

    public MainPagerAdapter(FragmentManager fm, Resources res) {
        super(fm);
        loadTitles(res);
    }

    private void loadTitles(Resources res) {
        downloadsTitle = res.getString(R.string.mainPagerTabDownloads);
        downloadsFragment = new DownloadsFragment();
        filesTitle = res.getString(R.string.mainPagerTabFiles);
        filesFragment = new FilesFragment();
        // Position 0 maps to the downloads fragment, so the first current page is downloads.
        currentFragment = getItem(0);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public DelegatingFragment getItem(int position) {
        // Any position other than 0, including out-of-range ones, yields the files fragment.
        return position == 0 ? downloadsFragment : filesFragment;
    }

    public boolean handleBackPressed() {
        return currentFragment.onBackPressed();
    }

    public boolean selectCurrentMenuItem(MenuItem item) {
        return currentFragment.onOptionsItemSelected(item);
    }

    /**
     * Each notify call is skipped when its fragment has no view yet, for example a page that was
     * never laid out.
     */
    public void selectPage(int position) {
        if (hasView(currentFragment))
            currentFragment.notifyViewDestroyed();
        currentFragment = getItem(position);
        if (hasView(currentFragment))
            currentFragment.notifyDetached();
    }

    private boolean hasView(Fragment item) {
        return item.getView() != null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Compares by identity, so position 0 gives the downloads title and every other position
        // the files title.
        return getItem(position) == downloadsFragment ? downloadsTitle : filesTitle;
    }

    public void filterFiles(String path) {
        filesFragment.filter(path);
    }
}
