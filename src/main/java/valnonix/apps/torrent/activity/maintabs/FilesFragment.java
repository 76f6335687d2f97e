/*
 * Main files tab whose lifecycle is delegated to a FileListFragment rooted at the download
 * directory. filter lets outside callers, such as the main pager, point the list at another path.
 */
package valnonix.apps.torrent.activity.maintabs;

import android.os.Bundle;

import app.fragment.DelegatingFragment;
import app.fragment.LifecycleDelegate;
import app.files.view.FileListFragment;
import app.popup.ClickablePopup;
import app.prefs.AppPreferences;
import app.toolbar.ToolbarSwitcher;

import valnonix.apps.torrent.activity.MasterActivity;

public class FilesFragment extends DelegatingFragment {

    private FileListFragment presenter;

    {
        // The root is read from preferences once, when this fragment is instantiated, so later
        // preference changes don't reach an existing instance.
        presenter = new FileListFragment(
                new FilesHost(),
                AppPreferences.getDownloadDirectoryRoot());
    }

    public void filter(String path) {
        presenter.setPath(path);
    }

    @Override
    protected LifecycleDelegate getDelegate() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private class FilesHost implements FileListFragment.FileListHost {

        @Override
        public ClickablePopup getMenuHandler() {
            // Both host methods cast the hosting activity, so they need a MasterActivity and an
            // attached fragment.
            return ((MasterActivity)getActivity()).getMenuHandler();
        }

        @Override
        public ToolbarSwitcher getToolbarSwitcher() {
            return ((MasterActivity)getActivity()).getToolbarHolder();
        }
    }
}
