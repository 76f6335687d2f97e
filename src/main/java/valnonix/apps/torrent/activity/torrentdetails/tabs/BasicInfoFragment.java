/*
 * Shows live statistics for one torrent and refreshes them every second while the fragment is
 * resumed. onCreateView inflates the layout, and bindViews caches the text views, fills in the
 * fixed name and save path, and draws the first snapshot. onResume starts a self-reposting task on
 * the Handler; each run reloads the torrent through TorrentCommander and calls showTorrent.
 * onPause removes that task, so the loop runs only between those two callbacks.
 */
package valnonix.apps.torrent.activity.torrentdetails.tabs;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.torrent.status.DownloadFormatter;

import format.SizeFormatter;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;
import valnonix.apps.torrent.torrentmanager.pojo.Torrent;

public class BasicInfoFragment extends BaseTorrentFragment {

	private TextView progressValue;
	private TextView seedsValue;
	private TextView peersValue;
	private TextView downloadSpeedValue;
	private TextView uploadSpeedValue;
	private TextView totalDownloadedValue;
	private TextView totalUploadedValue;

	private Handler handler;
	private Runnable refreshTask;
	private TorrentCommander torrentManager;

	public BasicInfoFragment() {
		torrentManager = new TorrentCommander();
		handler = new Handler();
		refreshTask = new RefreshTask();
	}

	/**
	 * Reschedules itself before doing the work, so each run queues the next one 1000 ms later.
	 * stopRefreshing cancels the pending post, which ends the loop.
	 */
	private class RefreshTask implements Runnable {
		public void run() {
			handler.postDelayed(refreshTask, 1000);

			handler.obtainMessage();
			Torrent torrent = torrentManager.getTorrent(getTorrentId());
			showTorrent(torrent);
		}
	}

	private void startRefreshing() {
		handler.post(refreshTask);
	}

	private void stopRefreshing() {
		handler.removeCallbacks(refreshTask);
	}

	/**
	 * Writes only the values that change over time. Seeds and peers are shown as the first getter,
	 * a slash, then the total, so counts 3 and 10 appear as "3/10".
	 */
	private void showTorrent(Torrent torrent) {
		progressValue.setText(DownloadFormatter.formatSizeRatio(
				torrent.getDownloaded(), torrent.getSize()));
		seedsValue.setText(torrent.getSeeds() + "/" + torrent.getTotalSeeds());
		peersValue.setText(torrent.getPeers() + "/" + torrent.getTotalPeers());
		downloadSpeedValue.setText(DownloadFormatter.formatSpeed(torrent
				.getDownloadSpeed()));
		uploadSpeedValue.setText(DownloadFormatter.formatSpeed(torrent
				.getUploadSpeed()));
		totalDownloadedValue.setText(SizeFormatter.formatWithUnit(torrent
				.getTotalDownloaded()));
		totalUploadedValue.setText(SizeFormatter.formatWithUnit(torrent
				.getTotalUploaded()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.torrent_details_basic_info,
				container, false);
		bindViews(view);
		return view;
	}

	/**
	 * Runs from onCreateView, after onCreate has already set the torrent id. Name and save path
	 * are set only here and are never touched by the refresh task.
	 */
	void bindViews(View view) {
		Torrent torrent = torrentManager.getTorrent(getTorrentId());

		progressValue = (TextView) view
				.findViewById(R.id.torrentDetailsBasicInfoProgressValue);
		seedsValue = (TextView) view
				.findViewById(R.id.torrentDetailsBasicInfoSeedsValue);
		peersValue = (TextView) view
				.findViewById(R.id.torrentDetailsBasicInfoPeersValue);
		downloadSpeedValue = (TextView) view
				.findViewById(R.id.torrentDetailsBasicInfoDownloadSpeedValue);
		uploadSpeedValue = (TextView) view
				.findViewById(R.id.torrentDetailsBasicInfoUploadSpeedValue);
		totalDownloadedValue = (TextView) view
				.findViewById(R.id.torrentDetailsBasicInfoTotalDownloadedValue);
		totalUploadedValue = (TextView) view
				.findViewById(R.id.torrentDetailsBasicInfoTotalUploadedValue);

		TextView descView = (TextView) view
				.findViewById(R.id.torrentDetailsBasicInfoNameValue);
		descView.setText(torrent.getName());
		descView = (TextView) view
				.findViewById(R.id.torrentDetailsBasicInfoSavePathValue);
		descView.setText(torrent.getSavePath());

		showTorrent(torrent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posts the task with no delay, so values refresh as soon as the fragment resumes and then
		// every second after that.
		startRefreshing();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopRefreshing();
	}

	@Override
	protected String getScreenName() {
		return "TorrentBasicInfo";
	}
}
