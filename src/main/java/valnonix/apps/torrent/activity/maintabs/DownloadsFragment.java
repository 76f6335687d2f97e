/*
 * Main downloads tab whose lifecycle is delegated to a DownloadFragment, which the instance
 * initializer builds so it exists before any lifecycle callback.
 */
package valnonix.apps.torrent.activity.maintabs;

import android.os.Bundle;

import app.fragment.DelegatingFragment;
import app.fragment.LifecycleDelegate;
import app.files.view.DownloadFragment;
import app.popup.ClickablePopup;

import valnonix.apps.torrent.activity.MasterActivity;

public class DownloadsFragment extends DelegatingFragment {

    private DownloadFragment downloadFragment;

    {

       downloadFragment = new DownloadFragment(new DownloadsHost());
    }

    @Override
    protected LifecycleDelegate getDelegate() {
        return downloadFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private class DownloadsHost implements DownloadFragment.DownloadHost {

        @Override
        public ClickablePopup getMenuHandler() {
            // Casts the hosting activity, so this tab works only inside a MasterActivity and only
            // while attached, when getActivity is not null.
            return ((MasterActivity)getActivity()).getMenuHandler();
        }
    }
}
