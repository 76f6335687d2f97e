/*
 * Lists the trackers of one torrent and reloads them every five seconds while the fragment is
 * resumed. During onCreateView, setupList fetches an initial list and builds the adapter. The
 * Handler task started in onResume pushes fresh tracker lists into that adapter through
 * setTrackers, and onPause stops it. One TorrentCommander, created in the constructor, serves both
 * the initial load and the refreshes.
 */
package valnonix.apps.torrent.activity.torrentdetails.tabs;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ListDividerDecoration;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.torrentdetails.adapters.TrackerListAdapter;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;

public class TrackersFragment extends BaseTorrentFragment {

	private Handler handler;
	private Runnable refreshTask;
	private TorrentCommander torrentManager;
	private TrackerListAdapter trackerAdapter;

	public TrackersFragment() {
		torrentManager = new TorrentCommander();
		handler = new Handler();
		refreshTask = new TrackersRefreshTask();
	}

	private class TrackersRefreshTask implements Runnable {
		public void run() {
			// Reposting first makes a 5000 ms loop, slower than the one-second loops in the info
			// and peer tabs. removeCallbacks in stopRefreshing cancels the queued run.
			handler.postDelayed(refreshTask, 5000);

			handler.obtainMessage();
			trackerAdapter.setTrackers(torrentManager.getTrackers(getTorrentId()));
		}
	}

	private void startRefreshing() {
		// The first run happens immediately, so the list reloads as soon as the fragment resumes,
		// even right after setupList has loaded it.
		handler.post(refreshTask);
	}

	private void stopRefreshing() {
		handler.removeCallbacks(refreshTask);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.torrent_details_tracker_list,
				container, false);
		setupList(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		startRefreshing();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopRefreshing();
	}

	@Override
	protected String getScreenName() {
		return "TorrentTrackers";
	}

	void setupList(View view) {
		trackerAdapter = new TrackerListAdapter(
				LayoutInflater.from(getActivity()),
				torrentManager.getTrackers(getTorrentId()));

		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.torrentTrackerList);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.divider_torrent_details, true));
		recyclerView.setAdapter(trackerAdapter);
	}
}
