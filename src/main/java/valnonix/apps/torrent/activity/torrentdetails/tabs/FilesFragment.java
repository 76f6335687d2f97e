/*
 * Lists the files of one torrent in a vertical RecyclerView with dividers. The list is built once
 * in onCreateView. Unlike the other tabs it has no refresh loop, and FileListAdapter receives the
 * torrent id rather than a preloaded list.
 */
package valnonix.apps.torrent.activity.torrentdetails.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ListDividerDecoration;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.torrentdetails.adapters.FileListAdapter;

public class FilesFragment extends BaseTorrentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.torrent_details_file_list,
				container, false);
		setupList(view);
		return view;
	}

	@Override
	protected String getScreenName() {
		return "TorrentFiles";
	}

	void setupList(View view) {
		RecyclerView recyclerView = (RecyclerView) view
				.findViewById(R.id.torrentFilesList);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView
				.addItemDecoration(new ListDividerDecoration(getActivity(), R.drawable.divider_torrent_details_files, true));

		// Only the id is handed over, and onCreate has already set it by this point. No file list
		// is loaded in this fragment.
		FileListAdapter adapter = new FileListAdapter(
				LayoutInflater.from(getActivity()), getTorrentId());

		recyclerView.setAdapter(adapter);
	}

}
