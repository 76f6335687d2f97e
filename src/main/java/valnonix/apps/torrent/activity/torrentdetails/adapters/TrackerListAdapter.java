/*
 * Shows one row per tracker holding its URL, drawn from a list that setTrackers can swap out as a
 * whole.
 */
package valnonix.apps.torrent.activity.torrentdetails.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.torrentmanager.pojo.Tracker;

public class TrackerListAdapter  extends RecyclerView.Adapter<TrackerListAdapter.TrackerViewHolder> {

    private LayoutInflater inflater;

    /**
     * Kept by reference, so getItemCount and each bind read this list directly.
     */
    private List<Tracker> trackers;

    public TrackerListAdapter(LayoutInflater inflater, List<Tracker> trackers) {
        this.inflater = inflater;
        this.trackers = trackers;
    }

    private Tracker getTracker(int position) {
        return trackers.get(position);
    }

    @Override
    public void onBindViewHolder(TrackerViewHolder holder, int position) {
        holder.url.setText(getTracker(position).getUrl());
    }

    @Override
    public TrackerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup itemLayout = (ViewGroup) inflater.inflate(R.layout.torrent_details_tracker_list_item, parent, false);
        return new TrackerViewHolder(itemLayout);
    }

    @Override
    public int getItemCount() {
        return trackers.size();
    }

    public void setTrackers(List<Tracker> trackers) {
        this.trackers = trackers;
        // Redraws every row after the swap, because no per-item change is tracked; an empty list
        // leaves no rows.
        notifyDataSetChanged();
    }

    /**
     * Static, since it holds only the row's URL view and needs nothing from the adapter.
     */
    protected static class TrackerViewHolder extends RecyclerView.ViewHolder {

        public TextView url;

        public TrackerViewHolder(ViewGroup itemLayout) {
            super(itemLayout);
            url = (TextView) itemLayout.findViewById(R.id.trackerUrl);
        }
    }
}
