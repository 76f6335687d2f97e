/*
 * Base for the torrent detail tabs: it reads a TorrentId from the fragment arguments at creation
 * and exposes it to subclasses.
 */
package valnonix.apps.torrent.activity.torrentdetails.tabs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.log.Logger;

import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

public abstract class BaseTorrentFragment extends Fragment {

	private TorrentId torrentId;

	public TorrentId getTorrentId() {
		return torrentId;
	}

	protected abstract String getScreenName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id is read under the same key that TorrentDetailsFragment.newInstance writes.
		// Without it the host activity is finished and torrentId stays null.
		if (getArguments() == null
				|| getArguments().get("TORRENT_ID_PARAM") == null) {
			Logger.debug(getScreenName(), "No torrentId given");
			getActivity().finish();
		}else{
			torrentId=(TorrentId) getArguments().get("TORRENT_ID_PARAM");
		}
	}
}
