/*
 * Hosts the detail tabs for one torrent in a ViewPager paired with a TabLayout. newInstance stores
 * the id in the arguments, and setupPager reads it back to build the pager adapter on the child
 * fragment manager.
 */
package valnonix.apps.torrent.activity.torrentdetails.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.torrentdetails.adapters.TorrentDetailsPagerAdapter;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

public class TorrentDetailsFragment extends Fragment {

	public static final String tag = TorrentDetailsFragment.class.getSimpleName();

	public static TorrentDetailsFragment newInstance(TorrentId torrentId) {
		TorrentDetailsFragment f = new TorrentDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable("TORRENT_ID_PARAM", torrentId);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.torrent_details, container, false);

		setupPager(view);

		return view;
	}

	void setupPager(View view){
		TorrentId torrentId = (TorrentId) getArguments().get(
				"TORRENT_ID_PARAM");

		TorrentDetailsPagerAdapter adapter = new TorrentDetailsPagerAdapter(
				getChildFragmentManager(), getResources(),
				torrentId);

		ViewPager vp = (ViewPager) view.findViewById(R.id.pager);
		vp.setAdapter(adapter);
		// Keeps up to two pages on each side of the current one alive. setCurrentItem(1) then
		// opens on the second page rather than the first.
		vp.setOffscreenPageLimit(2);
		vp.setCurrentItem(1);

		TabLayout tl = (TabLayout) view.findViewById(R.id.titles);
		// Passing true makes the tabs rebuild whenever the adapter's data changes.
		tl.setupWithViewPager(vp, true);
	}
}
