/*
 * Shows the peers of one torrent sorted by download speed, fastest first. During onCreateView,
 * setupList creates the adapter with an initial sorted list. Between onResume and onPause, a
 * self-reposting Handler task reloads and re-sorts the peers every second and passes them to that
 * same adapter.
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

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.torrentdetails.adapters.PeerListAdapter;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;
import valnonix.apps.torrent.torrentmanager.pojo.Peer;

public class PeersFragment extends BaseTorrentFragment {

	private Handler handler;
	private Runnable refreshTask;
	private PeerListAdapter peerAdapter;

	public PeersFragment() {
		handler = new Handler();
		refreshTask = new PeersRefreshTask();
	}

	private class PeersRefreshTask implements Runnable {
		public void run() {
			// Queues the next run before loading, which gives a 1000 ms loop that stopRefreshing
			// ends by removing the pending post. peerAdapter is already set here because
			// onCreateView runs before onResume.
			handler.postDelayed(refreshTask, 1000);
			handler.obtainMessage();
			peerAdapter.setPeers(loadSortedPeers());
		}
	}

	/**
	 * Sorts in descending order because the difference is p2 minus p1. For example, speeds 100 and
	 * 300 give 200, so the peer at 300 comes first.
	 */
	private static class PeerSpeedComparator implements Comparator<Peer> {
		@Override
		public int compare(Peer p1, Peer p2) {
			return (int) (p2.getDownloadSpeed() - p1.getDownloadSpeed());
		}
	}

	/**
	 * A new TorrentCommander is created on each call, and the list it returns is sorted in place
	 * before being returned.
	 */
	private List<Peer> loadSortedPeers() {
		TorrentCommander manager = new TorrentCommander();
		List<Peer> peers = manager.getPeers(getTorrentId());
		Collections.sort(peers, new PeerSpeedComparator());
		return peers;
	}

	private void startRefreshing() {
		handler.post(refreshTask);
	}

	private void stopRefreshing() {
		handler.removeCallbacks(refreshTask);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.torrent_details_peer_list,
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
		return "TorrentPeers";
	}

	void setupList(View view) {
		peerAdapter = new PeerListAdapter(
				LayoutInflater.from(getActivity()), loadSortedPeers());

		RecyclerView recyclerView = (RecyclerView) view
				.findViewById(R.id.torrentPeerList);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView
				.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.divider_torrent_details, true));
		recyclerView.setAdapter(peerAdapter);
	}

}
