/*
 * Shows plain downloads and torrents in one RecyclerView list, with ad rows placed among them.
 * createDataSource reads both kinds from their stores, sorts each by name and joins them with
 * files first; the slotted source built in createItems wraps that snapshot and decides, through
 * isSlot, which positions are ad rows. onBindViewHolder fills each row and records which holder
 * shows which download id or torrent id, so refreshBoundItems can rewrite visible rows from fresh
 * data while reload rebuilds everything. Each row's more-actions button opens a popup whose pause,
 * resume, restart and remove entries act on the id stored in that button's tag.
 */
package app.torrent.ui.downloads;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ads.chain.AdStep;
import app.db.DaoFactory;
import app.popup.ClickablePopup;
import app.pager.ItemSource;
import app.pager.SlotListFactory;
import app.pager.SlottedSource;
import app.torrent.status.DownloadTexts;
import app.torrent.status.Navigator;
import app.torrent.status.TorrentStatusText;
import app.ui.ads.DownloadBanner;
import app.util.math.Percentages;
import app.dialog.Dialogs;
import valnonix.apps.torrent.R;
import valnonix.apps.torrent.dm.DownloadController;
import valnonix.apps.torrent.dm.info.DownloadItem;
import valnonix.apps.torrent.download.pieces.DownloadProgress;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;
import valnonix.apps.torrent.torrentmanager.pojo.Torrent;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

public class TorrentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Every ad holder that has been bound at least once. Being a set, binding the same holder
     * again adds nothing, and onDestroy walks it to release each banner.
     */
    private Set<AdViewHolder> adViewHolders = new HashSet<>(4);
    /**
     * Last holder bound for each download id; refreshBoundItems rebinds rows through this map.
     */
    private Map<Long, FileViewHolder> fileViewHolders = new HashMap<>(8);
    /**
     * Last holder bound for each torrent id, used the same way as fileViewHolders.
     */
    private Map<TorrentId, TorrentViewHolder> torrentViewHolders = new HashMap<>(8);
    /**
     * Current snapshot of files and torrents, replaced as a whole by reload rather than edited in
     * place.
     */
    private ListDataSource dataSource;
    /**
     * Wraps dataSource and adds ad slots; its count and isSlot drive getItemCount and
     * getItemViewType.
     */
    private SlottedSource items;

    public TorrentListAdapter(Context context) {
        // items is built before dataSource is assigned. This works because the ItemSource below
        // reads the dataSource field only when asked for an item or a count, and for the same
        // reason it follows the new snapshot after each reload.
        this.items = createItems();
        this.context = context;
        this.dataSource = createDataSource();
    }

    private Object getItem(int position) {
        return items.getItem(position);
    }

    private SlottedSource createItems() {
        // The four numbers go to the slot factory unchanged; the source it returns asks the
        // ItemSource below for the real items.
        return SlotListFactory
                .create(2, 5, 7, 9,
                        new ItemSource() {
                            @Override
                            public Object getItem(int position) {
                                return dataSource.getItemAt(position);
                            }

                            @Override
                            public int getCount() {
                                return dataSource.size();
                            }
                        });
    }

    private void destroyAdViews() {

        for (AdViewHolder holder: adViewHolders) {
            holder.destroy();
        }
    }

    private ListDataSource createDataSource() {

        // Files come from the download table and torrents from the torrent manager. Each list is
        // sorted on its own, so a torrent never sorts in between files.
        List<DownloadItem> files = DaoFactory.getDownloadDao().getAll();
        Collections.sort(files, new FileNameComparator());

        List<Torrent> torrents = new TorrentCommander().getTorrents();
        Collections.sort(torrents, new TorrentNameComparator());

        return new ListDataSource(files, torrents);
    }

    private void bindFileProgress(DownloadItem file, FileViewHolder holder, int colorResId) {

        // With no known size and no per-file record for this download there is nothing to measure,
        // so the ring gets the pair {0, 0}. In every other case the pair comes from
        // DownloadProgress.
        if (!file.isSizeKnown() && !DaoFactory.getDownloadFilesDao().containsDownload(file.getDownloadId()))
            setProgressValues(holder.progressBar, new int[] {0, 0});
        else
            showFileProgress(holder.progressBar, file);

        // The stroke color is set on every bind, because a recycled holder otherwise keeps the
        // color of the item it showed before.
        setStrokeColor(holder.progressBar, colorResId);
    }

    private void showFileProgress(DonutProgress progressBar, DownloadItem file) {

        setProgressValues(progressBar, DownloadProgress.getProgressRatio(file));
    }

    private void showTorrentProgress(DonutProgress progressBar, Torrent torrent) {

        // Percentages.ratio turns downloaded bytes and total size into the two-element pair that
        // setProgressValues expects.
        setProgressValues(progressBar,
                Percentages.ratio(torrent.getDownloaded(), torrent.getSize())
        );
    }

    /**
     * Expects an array of at least two ints. Elements 0 and 1 go to roundedPercent, and the max is
     * pinned to 100 so the value set is read as a percent.
     */
    private void setProgressValues(DonutProgress progressBar, int[] progressRatio) {

        progressBar.setMax(100);
        progressBar.setProgress(Percentages
                .roundedPercent(progressRatio[0], progressRatio[1], 1)
        );
    }

    private void setStrokeColor(DonutProgress progressBar, int colorResId) {
        progressBar.setFinishedStrokeColor(
                ContextCompat.getColor(context, colorResId)
        );
    }

    private void bindTorrentProgress(Torrent torrent, TorrentViewHolder holder, int colorResId) {

        showTorrentProgress(holder.progressBar, torrent);
        setStrokeColor(holder.progressBar, colorResId);
    }

    /**
     * The four steps touch separate views: transfer line, status line, error text, then progress
     * ring. The failed flag hides both status lines and shows the error, so a failed file shows
     * only its name, the error and the ring.
     */
    private void bindFile(DownloadItem file, FileViewHolder holder) {

        bindFileTransfer(holder, file);
        bindFileStatus(holder, file);
        bindError(holder, DownloadTexts.getStatusText(file), file.isFailed());
        bindFileProgress(file, holder, DownloadTexts.getStatusColorRes(file));
    }

    /**
     * GONE rather than INVISIBLE, so a hidden error takes no space. The old text is left in place
     * and replaced only when the error is shown again.
     */
    private void bindError(ItemViewHolder holder, String text, boolean isVisible) {

        if (isVisible) {
            holder.errorText.setVisibility(View.VISIBLE);
            holder.errorText.setText(text);
        } else
            holder.errorText.setVisibility(View.GONE);
    }

    private void bindFileStatus(FileViewHolder holder, DownloadItem file) {

        if (!file.isFailed()) {
            holder.status1Container.setVisibility(View.VISIBLE);

            // The separator and ETA apply only while data is moving, so both hide for any state
            // other than downloading, while the state label stays.
            holder.stateSeparator.setVisibility(file.isDownloading() ? View.VISIBLE : View.GONE);
            holder.etaText.setVisibility(file.isDownloading() ? View.VISIBLE : View.GONE);

            holder.stateText.setText(DownloadTexts.getStatusLabel(file));
            holder.etaText.setText(DownloadTexts.getEtaText(file));

        } else
            holder.status1Container.setVisibility(View.GONE);
    }

    private void bindTorrentStatus(TorrentViewHolder holder, Torrent torrent) {

        if (!torrent.hasErrorOccured()) {
            holder.status1Container.setVisibility(View.VISIBLE);

            // Same rule as for files, with the ETA separator and peer count added; all four follow
            // isDownloading together.
            holder.stateSeparator.setVisibility(torrent.isDownloading() ? View.VISIBLE : View.GONE);
            holder.etaText.setVisibility(torrent.isDownloading() ? View.VISIBLE : View.GONE);
            holder.etaSeparator.setVisibility(torrent.isDownloading() ? View.VISIBLE : View.GONE);

            holder.peersText.setVisibility(torrent.isDownloading() ? View.VISIBLE : View.GONE);

            holder.stateText.setText(TorrentStatusText.getStatusText(torrent));
            holder.etaText.setText(TorrentStatusText.etaText(torrent));
            holder.peersText.setText(TorrentStatusText.peersText(torrent));
        } else
            holder.status1Container.setVisibility(View.GONE);
    }

    private void bindTransfer(ItemViewHolder holder,
                              String progressText,
                              String speedText,
                              boolean isFailed,
                              boolean isDownloading,
                              boolean isUploadingOnly) {

        // The failed flag hides the whole transfer line; for torrents, callers pass
        // hasErrorOccured as this flag.
        if (!isFailed) {
            holder.status2Container.setVisibility(View.VISIBLE);

            // The separator before the speed shows while downloading, or for a torrent that is
            // only uploading.
            holder.downloadedSeparator.setVisibility(isDownloading || isUploadingOnly ? View.VISIBLE : View.GONE);

            holder.downloadedText.setText(progressText);
            holder.speedText.setText(speedText);
            // Only upload-only torrents get the upload arrow. bindFileTransfer always passes
            // false, so file rows always get the download arrow.
            holder.speedArrow.setImageResource(isUploadingOnly ? R.drawable.ic_arrow_upload : R.drawable.ic_arrow_download);
            // An empty speed string hides the arrow, so no icon sits beside blank text.
            holder.speedArrow.setVisibility(!speedText.isEmpty() ? View.VISIBLE : View.GONE);
        } else
            holder.status2Container.setVisibility(View.GONE);
    }

    private void bindFileTransfer(FileViewHolder holder, DownloadItem file) {
        bindTransfer(
                holder,
                DownloadTexts.getProgressText(file),
                DownloadTexts.getSpeedText(file),
                file.isFailed(),
                file.isDownloading(),
                false);
    }

    private void bindTorrentTransfer(TorrentViewHolder holder, Torrent torrent) {
        bindTransfer(
                holder,
                TorrentStatusText.progressText(torrent),
                torrent.isDownloading() ? TorrentStatusText.downloadSpeedText(torrent) : TorrentStatusText.uploadSpeedText(torrent),
                torrent.hasErrorOccured(),
                torrent.isDownloading(),
                torrent.isOnlyUploading());
    }

    private void bindTorrent(Torrent torrent, TorrentViewHolder holder) {

        bindTorrentTransfer(holder, torrent);
        bindTorrentStatus(holder, torrent);
        bindError(holder, TorrentStatusText.getErrorText(torrent), torrent.hasErrorOccured());
        bindTorrentProgress(torrent, holder, TorrentStatusText.getStatusColor(torrent));
    }

    public boolean isEmpty() {
        return dataSource.isEmpty() && getItemCount() > 0;
    }

    public void onDestroy() {
        destroyAdViews();
    }

    public void reload() {
        dataSource = createDataSource();

        // Holder maps are keyed by item id, and positions change after a reload. They are cleared
        // here and refilled as onBindViewHolder runs again. Ad holders stay recorded, so onDestroy
        // also releases those that are not bound again.
        fileViewHolders.clear();
        torrentViewHolders.clear();
        notifyDataSetChanged();
    }

    /**
     * Updates visible rows without any notify call: each recorded id is looked up again and, if it
     * still exists, its row is rebound with fresh data. Ids that have vanished are skipped and
     * their rows stay as they were until reload. Names and tags are not touched here.
     */
    public void refreshBoundItems() {

        for (Map.Entry<Long, FileViewHolder> entry: fileViewHolders.entrySet()) {

            // containsId guards getById, so a download removed since its last bind is left out.
            if (DaoFactory.getDownloadDao().containsId(entry.getKey()))
                bindFile(DaoFactory.getDownloadDao().getById(entry.getKey()),
                        entry.getValue());
        }


        for (Map.Entry<TorrentId, TorrentViewHolder> entry: torrentViewHolders.entrySet()) {

            if (new TorrentCommander().hasTorrent(entry.getKey()))
                bindTorrent(new TorrentCommander().getTorrent(entry.getKey()),
                        entry.getValue());
        }
    }

    @Override
    public int getItemCount() {
        return items.getCount();
    }

    @Override
    public int getItemViewType(int position) {

        // Ad slots are checked first, so only real positions reach getItem. The numbers 0 for a
        // file, 1 for a torrent and 2 for an ad must match those in onCreateViewHolder and
        // onBindViewHolder.
        if (items.isSlot(position))
            return 2;

        return getItem(position) instanceof DownloadItem ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 0) {
            DownloadItem download = (DownloadItem) getItem(position);
            FileViewHolder fileHolder = (FileViewHolder) holder;

            fileHolder.nameText.setText(download.getSafeFileName());
            bindFile(download, fileHolder);
            // The tag holds the download id as a long. FileMenuActions reads it back at click
            // time, so the popup acts on whatever item this recycled holder shows now.
            fileHolder.moreActionsButton.setTag(download.getDownloadId());

            // These maps record the last holder bound for each id so refreshBoundItems can rebind
            // rows in place without notifying the adapter. A recycled holder drops the entry of
            // the item it showed before.
            fileViewHolders.values().remove(fileHolder);
            fileViewHolders.put(download.getDownloadId(), fileHolder);

        } else if (holder.getItemViewType() == 1) {
            Torrent torrent = (Torrent) getItem(position);
            TorrentViewHolder torrentHolder = (TorrentViewHolder) holder;

            torrentHolder.nameText.setText(torrent.getDisplayName());
            bindTorrent(torrent, torrentHolder);
            // Both the row and its button carry the TorrentId: the row for MetaDataClickListener,
            // the button for TorrentMenuActions.
            torrentHolder.container.setTag(torrent.getId());
            torrentHolder.moreActionsButton.setTag(torrent.getId());

            torrentViewHolders.values().remove(torrentHolder);
            torrentViewHolders.put(torrent.getId(), torrentHolder);

        } else { //ad
            // An ad row needs no data; its banner was already created and loaded in the
            // AdViewHolder constructor.
            adViewHolders.add((AdViewHolder)holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Ad rows use their own layout. Files and torrents share the list item layout below, and
        // the torrent holder looks up two extra views in it.
        if (viewType == 2) {
            ViewGroup container = (ViewGroup) LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.download_vc_list_item_ad, parent, false);
            return new AdViewHolder(container);
        }

        ViewGroup container = (ViewGroup) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.download_vc_list_item, parent, false);

        return viewType == 0 ? new FileViewHolder(container) : new TorrentViewHolder(container);
    }

    /**
     * Presents two lists as one index range, files first. With 3 files and 2 torrents, size is 5;
     * index 2 gives files.get(2), and index 4 gives torrents.get(4 - 3), which is torrents.get(1).
     * An index at or past size fails in List.get.
     */
    private static class ListDataSource {

        private List<DownloadItem> files;
        private List<Torrent> torrents;

        public ListDataSource(List<DownloadItem> files, List<Torrent> torrents) {
            this.files = files;
            this.torrents = torrents;
        }

        public Object getItemAt(int index) {
            return isFileAt(index) ? getFile(index) : getTorrent(index);
        }

        public DownloadItem getFile(int fileIndex) {
            return files.get(fileIndex);
        }

        public Torrent getTorrent(int torrentIndex) {
            // Valid only for indexes at or past files.size(); getItemAt checks isFileAt before
            // calling this.
            return torrents.get(torrentIndex - files.size());
        }

        public boolean isEmpty() {
            return files.isEmpty() && torrents.isEmpty();
        }

        public boolean isFileAt(int index) {
            return index < files.size();
        }

        public int size() {
            return files.size() + torrents.size();
        }
    }

    /**
     * String.compareTo orders by UTF-16 code values, so case matters: "Zeta" sorts before "alpha".
     */
    private static class FileNameComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem first, DownloadItem second) {
            return first.getSafeFileName().compareTo(second.getSafeFileName());
        }
    }

    /**
     * Same ordering as FileNameComparator, using the torrent's display name.
     */
    private static class TorrentNameComparator implements Comparator<Torrent> {
        @Override
        public int compare(Torrent first, Torrent second) {
            return first.getDisplayName().compareTo(second.getDisplayName());
        }
    }

    private class MetaDataClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag was set to the torrent's id in onBindViewHolder, so this holds the id of the
            // row's current torrent.
            TorrentId id = (TorrentId) v.getTag();

            // Details can only be opened once the torrent has its metadata. Otherwise a short toast is
            // shown.
            if (new TorrentCommander().hasMetaData(id)) {
                Navigator.openTorrentDetails(context, id);
            } else {
                Toast.makeText(context, R.string.torrentNoMetaDataMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps the root view so subclasses and the ad banner can reach it.
     */
    private abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;

        public BaseViewHolder(ViewGroup container) {
            super(container);

            this.container = container;
        }
    }

    /**
     * Looks up every child view once, when the holder is created, so later binds only set values.
     */
    private static class ItemViewHolder extends BaseViewHolder {

        public TextView nameText;
        public View status1Container;
        public View status2Container;
        public TextView stateText;
        public View stateSeparator;
        public TextView etaText;
        public TextView downloadedText;
        public View downloadedSeparator;
        public TextView speedText;
        public ImageView speedArrow;
        public TextView errorText;
        public DonutProgress progressBar;
        public View moreActionsButton;

        public ItemViewHolder(ViewGroup container) {
            super(container);

            nameText = (TextView) container.findViewById(R.id.name);
            status1Container = container.findViewById(R.id.status1);
            status2Container = container.findViewById(R.id.status2);
            stateText = (TextView) container.findViewById(R.id.state);
            stateSeparator = container.findViewById(R.id.stateSep);
            etaText = (TextView) container.findViewById(R.id.eta);
            downloadedText = (TextView) container.findViewById(R.id.downloaded);
            downloadedSeparator = container.findViewById(R.id.downloadedSep);
            speedText = (TextView) container.findViewById(R.id.speed);
            speedArrow = (ImageView) container.findViewById(R.id.speedArrow);
            errorText = (TextView) container.findViewById(R.id.error);
            progressBar = (DonutProgress) container.findViewById(R.id.progressBar);
            moreActionsButton = container.findViewById(R.id.moreActionsButton);
        }
    }

    private class TorrentViewHolder extends ItemViewHolder {

        public View etaSeparator;
        public TextView peersText;

        /**
         * Listeners are attached once here, not on each bind. They read view tags at click time,
         * and onBindViewHolder updates those tags, so a recycled holder acts on its current
         * torrent.
         */
        public TorrentViewHolder(ViewGroup container) {
            super(container);

            etaSeparator = container.findViewById(R.id.etaSep);
            peersText = (TextView) container.findViewById(R.id.peers);

            container.setOnClickListener(new MetaDataClickListener());

            moreActionsButton.setOnClickListener(
                    new TorrentMenuActions(moreActionsButton));
        }
    }

    private class FileViewHolder extends ItemViewHolder {
        /**
         * File rows get no row click listener, only the more-actions button.
         */
        public FileViewHolder(ViewGroup container) {
            super(container);

            moreActionsButton.setOnClickListener(
                    new FileMenuActions(moreActionsButton));
        }
    }

    /**
     * One instance per more-actions button, serving both as the click listener that opens the
     * popup and as the popup itself. Subclasses decide which actions are offered and how each one
     * runs for the tag on the button.
     */
    private abstract class MenuActionsHolder extends ClickablePopup implements View.OnClickListener {

        private View view;

        public MenuActionsHolder(View view) {
            super(view);

            this.view = view;
        }

        @Override
        protected int[][] getClickIds() {
            // Each pair joins a popup button id to the drawable for its icon.
            return new int[][] {
                    new int[] {R.id.restartButton, R.drawable.ic_menu_popup_restart},
                    new int[] {R.id.pauseButton, R.drawable.ic_menu_popup_pause},
                    new int[] {R.id.resumeButton, R.drawable.ic_menu_popup_resume},
                    new int[] {R.id.removeButton, R.drawable.ic_menu_popup_delete}
            };
        }

        @Override
        protected int getLayoutId() {
            return R.layout.download_vc_list_item_more_actions_menu;
        }

        @Override
        public boolean isItemClickable(int itemId) {
            // Each known button runs its action on the button's current tag and returns true; any
            // other id returns false.
            switch (itemId) {
                case R.id.pauseButton:
                    pause(view.getTag());
                    return true;
                case R.id.resumeButton:
                    resume(view.getTag());
                    return true;
                case R.id.removeButton:
                    remove(view.getTag());
                    return true;
                case R.id.restartButton:
                    restart(view.getTag());
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onClick(View v) {
            show();
        }

        @Override
        protected void onPopupPositioned(View popupContainer) {
            super.onPopupPositioned(popupContainer);

            // Visibility is worked out again each time the popup is positioned, from the item's
            // state at that moment. The remove button is not changed here, so it always keeps its
            // layout visibility.
            popupContainer.findViewById(R.id.restartButton)
                    .setVisibility(canRestart(view.getTag()) ? View.VISIBLE : View.GONE);
            popupContainer.findViewById(R.id.pauseButton)
                    .setVisibility(canPause(view.getTag()) ? View.VISIBLE : View.GONE);
            popupContainer.findViewById(R.id.resumeButton)
                    .setVisibility(canResume(view.getTag()) ? View.VISIBLE : View.GONE);
        }

        protected abstract boolean canPause(Object tag);
        protected abstract boolean canResume(Object tag);
        protected abstract boolean canRestart(Object tag);

        protected abstract void pause(Object tag);
        protected abstract void resume(Object tag);
        protected abstract void remove(Object tag);
        protected abstract void restart(Object tag);
    }

    private class FileMenuActions extends MenuActionsHolder {

        public FileMenuActions(View view) {
            super(view);
        }

        private DownloadItem getFile(Object tag) {
            // The tag is the boxed long set in onBindViewHolder, unboxed here.
            long downloadId = (long) tag;

            // Returns null when the download no longer exists, so every action below does nothing
            // for a removed download.
            return DaoFactory.getDownloadDao().containsId(downloadId)
                    ? DaoFactory.getDownloadDao().getById(downloadId)
                    : null;
        }

        @Override
        protected boolean canPause(Object tag) {
            DownloadItem file = getFile(tag);

            return file != null && (file.isDownloading() || file.isQueued());
        }

        @Override
        protected boolean canResume(Object tag) {
            DownloadItem file = getFile(tag);

            // A failed download offers both resume and restart, since canRestart is also true for
            // it.
            return file != null && (file.isPaused() || file.isFailed());
        }

        @Override
        protected boolean canRestart(Object tag) {

            DownloadItem file = getFile(tag);

            return file != null && file.isFailed();
        }

        @Override
        protected void pause(Object tag) {

            DownloadItem file = getFile(tag);
            if (file != null)
                new DownloadController().pauseDownload(file);
        }

        @Override
        protected void resume(Object tag) {

            DownloadItem file = getFile(tag);
            if (file != null)
                new DownloadController().resumeDownload(file);
        }

        @Override
        protected void remove(Object tag) {

            DownloadItem file = getFile(tag);
            if (file != null)
                new DownloadController().removeDownload(file);
        }

        @Override
        protected void restart(Object tag) {

            DownloadItem file = getFile(tag);
            if (file != null)
                new DownloadController().restartDownload(file);
        }
    }

    private class TorrentMenuActions extends MenuActionsHolder {
        public TorrentMenuActions(View view) {
            super(view);
        }

        /**
         * Only torrents that already have downloaded data get a dialog asking whether to delete
         * the files as well.
         */
        private boolean shouldConfirmRemove(TorrentId id) {
            return new TorrentCommander().hasDownloadedData(id);
        }

        private Torrent getTorrent(Object tag) {
            TorrentId id = (TorrentId) tag;
            return new TorrentCommander().getTorrent(id);
        }

        @Override
        protected boolean canPause(Object tag) {
            // Defined as the opposite of canResume, so the popup shows exactly one of pause and
            // resume for a torrent.
            return !canResume(tag);
        }

        @Override
        protected boolean canResume(Object tag) {

            Torrent torrent = getTorrent(tag);
            // Finished torrents count as resumable, along with paused and errored ones.
            return torrent.isPaused() || torrent.hasErrorOccured() || torrent.isFinished();
        }

        @Override
        protected boolean canRestart(Object tag) {
            // Always false, so the restart entry is hidden for every torrent row.
            return false;
        }

        private void removeTorrent(TorrentId id, boolean removeDownloadedFiles) {
            new TorrentCommander().removeTorrent(id, removeDownloadedFiles);
        }

        @Override
        protected void pause(Object tag) {

            TorrentId id = (TorrentId) tag;
            new TorrentCommander().pauseTorrent(id);
        }

        @Override
        protected void resume(Object tag) {

            TorrentId id = (TorrentId) tag;
            new TorrentCommander().resumeTorrent(id);
        }

        private void showRemoveDialog(TorrentId id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String[] options  = context.getResources().getStringArray(R.array.torrentRemoveDialogValues);
            // One ChoiceHolder is shared by both listeners: a selection writes the checked index
            // and the positive button reads it. It starts at 0, the item passed as pre-checked to
            // setSingleChoiceItems.
            ChoiceHolder choice = new ChoiceHolder(0);

            builder.setTitle(context.getResources().getString(R.string.torrentRemoveDialogTitle));
            builder.setSingleChoiceItems(options, choice.getValue(), new ChoiceClickListener(choice));
            builder.setPositiveButton(context.getString(R.string.torrentRemoveDialogPositiveButton), new RemoveClickListener(id, choice));
            // The negative button only closes the dialog; nothing is removed.
            builder.setNegativeButton(context.getString(R.string.torrentRemoveDialogNegativeButton), new Dialogs.NoOpClickListener());

            builder.create().show();
        }

        private class RemoveClickListener implements DialogInterface.OnClickListener {

            private TorrentId torrentId;
            private ChoiceHolder choice;

            public RemoveClickListener(TorrentId torrentId, ChoiceHolder choice) {
                this.torrentId = torrentId;
                this.choice = choice;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 1 passes true for removeDownloadedFiles; index 0, or any other, passes
                // false.
                removeTorrent(torrentId, choice.getValue() == 1);
            }
        }

        private class ChoiceClickListener implements DialogInterface.OnClickListener {

            private ChoiceHolder choice;

            public ChoiceClickListener(ChoiceHolder choice) {
                this.choice = choice;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                choice.setValue(which);
            }
        }

        /**
         * A mutable box, so both dialog listeners see the same selected index without a field on
         * the outer class.
         */
        private class ChoiceHolder {
            private int value;

            public ChoiceHolder(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        @Override
        protected void remove(Object tag) {

            TorrentId id = (TorrentId) tag;
            // The confirmation dialog appears only when the torrent has downloaded data. Otherwise
            // removeTorrent is called directly with true.
            if (shouldConfirmRemove(id))
                showRemoveDialog(id);
            else
                removeTorrent(id, true);
        }

        @Override
        protected void restart(Object tag) {

        }
    }

    /**
     * The banner is created and loaded as soon as the holder exists, not on bind, so a recycled ad
     * holder keeps its banner. Its destroy call is reached through onDestroy for holders that have
     * been bound.
     */
    private static class AdViewHolder extends BaseViewHolder {

        private AdStep adView;

        public AdViewHolder(ViewGroup container) {
            super(container);

            adView = createAdView();
            adView.load();
        }

        private AdStep createAdView() {

            return new DownloadBanner(container);
        }

        public void destroy() {
            adView.destroy();
        }
    }
}
