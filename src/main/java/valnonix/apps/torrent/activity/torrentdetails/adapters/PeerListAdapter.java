/*
 * Shows one row per peer with its address and its download and upload speeds, drawn from a list
 * that setPeers can replace as a whole.
 */
package valnonix.apps.torrent.activity.torrentdetails.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.torrent.status.DownloadFormatter;

import java.util.List;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.torrentmanager.pojo.Peer;

public class PeerListAdapter extends RecyclerView.Adapter<PeerListAdapter.PeerViewHolder> {

    private LayoutInflater inflater;

    /**
     * Held by reference, so the row count follows this list; replace it through setPeers so the
     * view is told about the change.
     */
    private List<Peer> peers;

    public PeerListAdapter(LayoutInflater inflater, List<Peer> peers) {
        this.inflater = inflater;
        this.peers = peers;
    }

    private Peer getPeer(int position) {
        return peers.get(position);
    }

    @Override
    public void onBindViewHolder(PeerViewHolder holder, int position) {
        // Each bind reads the peer fresh from the list, so a row shows the list's values at the
        // time it is drawn.
        Peer peer = getPeer(position);
        holder.address.setText(peer.getAddress());
        // Both speeds go through the same speed formatter. For example, 2048 becomes a
        // compact size string instead of a raw count.
        holder.downloadSpeed.setText(DownloadFormatter.formatSpeed(peer.getDownloadSpeed()));
        holder.uploadSpeed.setText(DownloadFormatter.formatSpeed(peer.getUploadSpeed()));
    }

    @Override
    public PeerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup itemLayout = (ViewGroup) inflater.inflate(R.layout.torrent_details_peer_list_item, parent, false);
        return new PeerViewHolder(itemLayout);
    }

    @Override
    public int getItemCount() {
        return peers.size();
    }

    public void setPeers(List<Peer> peers) {
        // notifyDataSetChanged redraws every row because no per-item difference is computed; an
        // empty list leaves the view with no rows.
        this.peers = peers;
        notifyDataSetChanged();
    }

    /**
     * Static, since it only holds view references and needs nothing from the adapter.
     */
    protected static class PeerViewHolder extends RecyclerView.ViewHolder {

        public TextView address;
        public TextView downloadSpeed;
        public TextView uploadSpeed;

        public PeerViewHolder(ViewGroup itemLayout) {
            super(itemLayout);
            address = (TextView) itemLayout.findViewById(R.id.peerAddress);
            downloadSpeed = (TextView) itemLayout.findViewById(R.id.peerDownloadSpeed);
            uploadSpeed = (TextView) itemLayout.findViewById(R.id.peerUploadSpeed);
        }
    }
}
