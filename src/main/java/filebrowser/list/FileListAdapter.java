/*
 * Backs a RecyclerView that lists one directory's files, with an optional path header row and ad
 * rows placed among the file rows. Files are listed from disk, stripped of hidden entries and of
 * entries awaiting deletion, then sorted with folders first; the name filter narrows them into the
 * visible list that the slotted source reads on demand. Menu actions switch between a normal mode
 * and a delete-sweep mode, where checkboxes build a selection set that is deleted at once or
 * staged behind an undo snackbar. Every change to the listing goes through reloadList or
 * applyFilter, which refresh the visible list and rebind all rows.
 */
package filebrowser.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.ConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import ads.chain.AdStep;
import app.ui.ads.FileBanner;
import app.exception.RenameException;
import app.launch.DefaultDirPaths;
import app.lock.PathCoder;
import app.prefs.AppPreferences;
import app.ui.rename.RenameDialogs;
import app.cache.ThreadSafeCache;
import app.core.AppExecutors;
import app.file.FileTypes;
import app.file.FileUtils;
import app.files.FileDeleter;
import app.log.Logger;
import app.media.MediaScanner;
import app.pager.ItemSource;
import app.pager.SlotListFactory;
import app.pager.SlottedSource;
import app.popup.ClickablePopup;
import app.share.IntentLauncher;
import thumbnail.FileThumbnailSource;
import thumbnail.ThumbnailLoadTask;
import thumbnail.ThumbnailLoader;
import app.toolbar.SearchBarController;
import app.toolbar.ToolbarSwitcher;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "b";
    private Activity activity;
    private View rootView;
    private String currentPath;
    private String currentTitle;
    private Drawable folderIcon;
    private Drawable imageIcon;
    private Drawable videoIcon;
    private ThreadSafeCache<File, Drawable> thumbnailCache;
    private ThumbnailLoader thumbnailLoader;
    private DirectoryListener navigator;
    private MediaScanner mediaScanner;
    private FileNameFilter fileFilter;
    /**
     * visibleFiles is what the rows show and may be a filtered subset; allFiles is the full sorted
     * listing it was filtered from.
     */
    private List<File> visibleFiles;
    private List<File> allFiles;
    /**
     * Filled and emptied by the checkbox listener, so it follows what the bound checkboxes show.
     * It can also keep files that a later filter has hidden.
     */
    private Set<File> selectedFiles;
    /**
     * Files hidden from the listing but still on disk until deletePending runs. loadFiles reads
     * this set, so staged files stay out of the list across reloads.
     */
    private Set<File> pendingDeletes;
    private SearchBarController searchBar;
    private DisplayMode displayMode;
    private SlottedSource fileSource;
    /**
     * Holds the file rows bound since the last full rebind, so mode changes and select-all can
     * update their widgets without a rebind.
     */
    private Set<FileViewHolder> fileHolders;
    private Set<AdViewHolder> adHolders;
    private DeleteUndoHelper undoHelper;

    public FileListAdapter(Activity activity, View rootView, ToolbarSwitcher toolbarSwitcher, String currentPath, 
            Drawable folderIcon, Drawable imageIcon, Drawable videoIcon, 
            ThreadSafeCache<File, Drawable> thumbnailCache, DirectoryListener directoryListener) {
        this.undoHelper = new DeleteUndoHelper();
        this.displayMode = DisplayMode.NORMAL_DISPLAY;
        this.selectedFiles = new HashSet<>();
        this.pendingDeletes = new HashSet<>();
        this.fileHolders = new HashSet<>(12);
        this.adHolders = new HashSet<>(4);
        // The item source reads visibleFiles only when it is asked for an item, so creating it
        // before that field is set is harmless.
        this.fileSource = createFileSource();
        this.activity = activity;
        this.rootView = rootView;
        this.searchBar = new SearchBarController(toolbarSwitcher, LayoutInflater.from(activity), new SearchQueryListener());
        this.currentPath = currentPath;
        // computeTitle reads currentPath, so the path must be assigned first.
        this.currentTitle = computeTitle();
        this.folderIcon = folderIcon;
        this.imageIcon = imageIcon;
        this.videoIcon = videoIcon;
        this.thumbnailCache = thumbnailCache;
        this.thumbnailLoader = new ThumbnailLoader(activity, new FileThumbnailSource(), thumbnailCache);
        this.navigator = directoryListener;
        // pendingDeletes is already empty here, so the first listing only drops hidden files.
        visibleFiles = allFiles = loadFiles();
        mediaScanner = MyApplication.getInstance().getMediaScanner();
        fileFilter = new FileNameFilter();
        // The filter starts with the full listing and an empty query, so its filtered list is the
        // same list object as allFiles.
        fileFilter.setItems(allFiles);
    }

    /**
     * Clears the selection when its size equals the visible count, otherwise adds every visible
     * file. Only the counts are compared, so a selection that includes files hidden by the filter
     * can still match.
     */
    private void toggleSelectAll() {
        if (selectedFiles.size() == visibleFiles.size()) {
            selectedFiles.clear();
        } else {
            selectedFiles.addAll(visibleFiles);
        }
        // Each setChecked call fires MarkCheckListener, which adds or removes that row's file
        // again through its tag, keeping the set and the boxes in step.
        for (FileViewHolder holder : fileHolders) {
            holder.checkBox.setChecked(selectedFiles.size() > 0);
        }
    }

    private void updateItemVisibility(FileViewHolder holder) {
        switch (displayMode) {
            case NORMAL_DISPLAY :
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                // Unchecking here fires MarkCheckListener and removes the row's file, so leaving
                // sweep mode leaves no row counted as selected.
                holder.checkBox.setChecked(false);
                break;
            case DELETE_SWEEP :
                holder.moreButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void resetHolders() {
        fileHolders.clear();
        // Rebinding after notifyDataSetChanged re-adds every row still on screen, so the set is
        // rebuilt from live holders only. Ad holders stay tracked, since each keeps its presenter
        // until onDetach destroys it.
        notifyDataSetChanged();
    }

    /**
     * Deletes each staged file from disk and drops it from the media store, then empties the
     * staging set. A later reload can list again any file the deleter did not remove.
     */
    private void deletePending() {
        for (File f : pendingDeletes) {
            new FileDeleter(f).delete();
            mediaScanner.removeFileFromMediaStore(f);
        }
        pendingDeletes.clear();
    }

    /**
     * Used when undo is off. It stages the files and deletes them at once, so both paths share
     * deletePending.
     */
    private void deleteFiles(List<File> fileList) {
        pendingDeletes.addAll(fileList);
        deletePending();
    }

    private void deleteSelected() {
        if (selectedFiles.isEmpty()) {
            Toast.makeText(activity, R.string.fileViewContainerNoItemsSelected, Toast.LENGTH_SHORT).show();
            return;
        }
        deleteSelectedFiles();
    }

    /**
     * Clears the selection before resetting the rows. invalidateOptionsMenu makes
     * onCreateOptionsMenu inflate the normal menu again.
     */
    private void exitDeleteSweep() {
        selectedFiles.clear();
        displayMode = DisplayMode.NORMAL_DISPLAY;
        for (FileViewHolder holder : fileHolders) {
            updateItemVisibility(holder);
        }
        activity.invalidateOptionsMenu();
    }

    private void exitSweepIfActive() {
        if (displayMode == DisplayMode.DELETE_SWEEP) {
            exitDeleteSweep();
        }
    }

    /**
     * The selection is not cleared here, because it is already empty after exitDeleteSweep.
     */
    private void enterDeleteSweep() {
        displayMode = DisplayMode.DELETE_SWEEP;
        for (FileViewHolder holder : fileHolders) {
            updateItemVisibility(holder);
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * Each ad row keeps a loaded presenter; this releases them all when the adapter is detached.
     */
    private void destroyAdHolders() {
        for (AdViewHolder holder : adHolders) {
            holder.releasePresenter();
        }
    }

    /**
     * A bare "." resolves to the current directory and ".." to its parent. Any other name is
     * resolved as a child of the current directory.
     */
    private File resolveFile(String name) {
        if (name.equals(".")) {
            return new File(currentPath);
        } else if (name.equals("..")) {
            return new File(FileUtils.getParentPath(currentPath));
        }
        return new File(currentPath, name);
    }

    // One extra row at the top when the current path header is shown
    private int headerOffset() {
        return AppPreferences.isFileShowCurrentFilePath() ? 1 : 0;
    }

    /**
     * Maps an adapter position to an index in the slotted source by removing the header row. With
     * the header shown, position 3 reads source index 2.
     */
    private File getFileAt(int index) {
        return (File) fileSource.getItem(toFileIndex(index));
    }

    private int toFileIndex(int index) {
        return index - headerOffset();
    }

    private String getDisplayName(File file) {
        return PathCoder.toPlainSegment(file.getName());
    }

    /**
     * The first locale of the current configuration formats the month name, and a new formatter is
     * built on each call. The pattern always gives a two-digit day, a short month and a four-digit
     * year.
     */
    private String formatDate(File file) {
        Locale locale = ConfigurationCompat.getLocales(activity.getResources().getConfiguration()).get(0);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", locale);
        return format.format(file.lastModified());
    }

    private List<File> loadFiles() {
        // Lists the directory, drops hidden names, drops staged deletions, then sorts with folders
        // first.
        return sortFiles(excludePending(excludeHidden(FileUtils.listFiles(currentPath))));
    }

    /**
     * Submitting the search bar is how it gets closed here; if it is not shown, nothing happens.
     */
    private void hideSearch() {
        if (searchBar.isShown()) {
            searchBar.submit();
        }
    }

    private boolean isSelected(File file) {
        return selectedFiles.contains(file);
    }

    // Visible files with ad slots placed between them
    private SlottedSource createFileSource() {
        // The four numbers are passed as they stand to SlotListFactory, which decides where the
        // slots fall; the wrapped source exposes only the visible files.
        return SlotListFactory.create(2, 7, 9, 12, new ItemSource() {
            @Override
            public Object getItem(int index) {
                return FileListAdapter.this.visibleFiles.get(index);
            }

            @Override
            public int getCount() {
                return visibleFiles.size();
            }
        });
    }

    /**
     * Inside the download root, the title starts at the root's own folder name. With root "/r/dl"
     * and path "/r/dl/a/b", the root's parent "/r" is cut off, leaving "/dl/a/b", and trimming the
     * separators gives "dl/a/b". Other paths keep their full form. Both cases go through
     * PathCoder.toPlainPath.
     */
    private String computeTitle() {
        if (FileUtils.isChildOf(new File(currentPath), new File(AppPreferences.getDownloadDirectoryRoot()))) {
            String rootParent = FileUtils.getParentPath(AppPreferences.getDownloadDirectoryRoot());
            String currentDirRelativeRootParent = currentPath.substring(rootParent.length());
            String plainTitle = PathCoder.toPlainPath(FileUtils.removeTrailingSeparator(FileUtils.removeLeadingSeparator(currentDirRelativeRootParent)));
            return plainTitle;
        }
        return PathCoder.toPlainPath(currentPath);
    }

    /**
     * The selection is copied before it is cleared so the removal still has the files. Leaving
     * sweep mode and reloading then drops the staged files from the rows.
     */
    private void deleteSelectedFiles() {
        List<File> fileList = new ArrayList<>(selectedFiles);
        selectedFiles.clear();
        removeFiles(fileList);
        exitDeleteSweep();
        reloadList();
    }

    private List<File> excludePending(List<File> excludedFileList) {
        List<File> filesToShow = new ArrayList<>(excludedFileList.size());
        for (File file : excludedFileList) {
            if (!pendingDeletes.contains(file)) {
                filesToShow.add(file);
            }
        }
        return filesToShow;
    }

    /**
     * In legacy mode no file is hidden. Otherwise the test runs on the decoded display name, not
     * on the raw name on disk.
     */
    private List<File> excludeHidden(List<File> list) {
        if (AppPreferences.isLegacyMode()) {
            return list;
        }
        List<File> filesToShow = new ArrayList<>(list.size());
        for (File file : list) {
            if (!FileUtils.isHidden(getDisplayName(file))) {
                filesToShow.add(file);
            }
        }
        return filesToShow;
    }

    /**
     * A cached thumbnail is shown at once. On a cache miss the placeholder is shown and the holder
     * starts a background load that can replace it.
     */
    private void loadThumbnail(FileViewHolder holder, File file, Drawable placeholder) {
        Drawable currentDrawable;
        Drawable thumbnail = thumbnailCache.get(file);
        if (thumbnail == null) {
            holder.loadThumbnail(file, placeholder);
            currentDrawable = placeholder;
        } else {
            currentDrawable = thumbnail;
        }
        holder.iconView.setImageDrawable(currentDrawable);
    }

    private void setIconResource(FileViewHolder viewHolder, int resId) {
        viewHolder.iconView.setImageResource(resId);
    }

    /**
     * Folders, images and videos can get a loaded thumbnail; audio and every other type get a
     * fixed icon from resources.
     */
    private void bindIcon(FileViewHolder holder, File file) {
        String fileExtension = FileUtils.getExtensionWithoutDot(file.getName());
        if (file.isDirectory()) {
            loadThumbnail(holder, file, folderIcon);
            return;
        }
        switch (FileTypes.getFileType(fileExtension)) {
            case IMAGE :
                loadThumbnail(holder, file, imageIcon);
                break;
            case VIDEO :
                loadThumbnail(holder, file, videoIcon);
                break;
            case AUDIO :
                setIconResource(holder, R.drawable.ic_filetype_audio_with_bg);
                break;
            default :
                setIconResource(holder, R.drawable.ic_filetype_text_with_bg);
                break;
        }
    }

    /**
     * With undo enabled the files are only staged and a snackbar offers undo; deletion then waits
     * for the snackbar to close. Without undo they are deleted at once.
     */
    private void removeFiles(List<File> fileList) {
        if (AppPreferences.isFileShowUndoDelete()) {
            undoHelper.stageDeletion(fileList);
        } else {
            deleteFiles(fileList);
        }
    }

    /**
     * Folders come before regular files, and each group is sorted by File's natural order, which
     * compares path strings. Directory status is read from disk for each entry.
     */
    private List<File> sortFiles(List<File> files) {
        List<File> folders = new ArrayList<>(files.size());
        List<File> regularFiles = new ArrayList<>(files.size());
        for (File file : files) {
            if (file.isDirectory()) {
                folders.add(file);
            } else {
                regularFiles.add(file);
            }
        }
        Collections.sort(folders);
        Collections.sort(regularFiles);
        List<File> result = new ArrayList<>(files.size());
        result.addAll(folders);
        result.addAll(regularFiles);
        return result;
    }

    /**
     * Compares the parent of the current directory with the root, both ending in a separator. With
     * root "/r/dl", path "/r/dl/x" has parent "/r/dl/" and returns true, while "/r/dl" itself has
     * parent "/r/" and returns false. The added separator stops a sibling such as "/r/dl2" from
     * matching.
     */
    public boolean isBelowRoot() {
        String currentContainer = FileUtils.addTrailingSeparator(FileUtils.getParentPath(currentPath));
        String rootContainer = FileUtils.addTrailingSeparator(AppPreferences.getDownloadDirectoryRoot());
        return currentContainer.startsWith(rootContainer);
    }

    /**
     * Called by the search bar on each text change; every row is rebound with the new visible
     * list.
     */
    public void applyFilter(String query) {
        fileFilter.applyQuery(query);
        visibleFiles = fileFilter.getFiltered();
        resetHolders();
    }

    public String getPath() {
        return currentPath;
    }

    @Override
    public int getItemCount() {
        // Counts the source's rows, slots included, plus the header row when it is enabled.
        return fileSource.getCount() + headerOffset();
    }

    public String getTitle() {
        return currentTitle;
    }

    @Override
    public int getItemViewType(int position) {
        if (fileSource.isSlot(toFileIndex(position))) {
            return 2;
        }
        if (position == 0 && AppPreferences.isFileShowCurrentFilePath()) {
            return 0;
        }
        return 1;
    }

    /**
     * True when no file is visible while the slotted source still reports rows.
     */
    public boolean isEmptyWithItems() {
        return visibleFiles.isEmpty() && fileSource.getCount() > 0;
    }

    /**
     * Sweep mode is closed before the search bar, so one back press closes one of them. Returning
     * false lets the caller handle back itself.
     */
    public boolean onBackPressed() {
        if (displayMode == DisplayMode.DELETE_SWEEP) {
            exitSweepIfActive();
            return true;
        }
        if (searchBar.isShown()) {
            hideSearch();
            return true;
        }
        return false;
    }

    /**
     * Sweep mode gets its own menu. Entering or leaving sweep mode invalidates the menu so this
     * runs again.
     */
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (displayMode == DisplayMode.DELETE_SWEEP) {
            inflater.inflate(R.menu.file_vc_actions_delete_sweep, menu);
        } else {
            inflater.inflate(R.menu.file_vc_actions, menu);
        }
        return true;
    }

    public void onDetach() {
        destroyAdHolders();
    }

    /**
     * Returns true for the five ids handled here and false for any other item, so the caller can
     * handle it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                searchBar.show();
                return true;
            case R.id.deleteSelected:
                deleteSelected();
                return true;
            case R.id.selectAll:
                toggleSelectAll();
                return true;
            case R.id.deleteSweepStart:
                enterDeleteSweep();
                return true;
            case R.id.deleteSweepEnd:
                exitDeleteSweep();
                return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            final FileViewHolder fileHolder = (FileViewHolder) holder;
            // The file is stored on the holder and set as the tag of the row, checkbox and more
            // button; click, check and popup listeners read the file back from those tags.
            fileHolder.file = getFileAt(position);
            bindIcon(fileHolder, fileHolder.file);
            fileHolder.nameView.setText(getDisplayName(fileHolder.file));
            fileHolder.dateView.setText(formatDate(fileHolder.file));
            // The tag must be set before setChecked, because setChecked fires MarkCheckListener,
            // which reads the tag and would otherwise update the previous file bound to this
            // holder.
            fileHolder.checkBox.setTag(fileHolder.file);
            fileHolder.checkBox.setChecked(isSelected(fileHolder.file));
            updateItemVisibility(fileHolder);
            fileHolder.moreButton.setTag(fileHolder.file);
            fileHolder.contentView.setTag(fileHolder.file);
            // Bound rows are tracked so mode and select-all changes reach them without a rebind.
            fileHolders.add(fileHolder);
        } else if (holder.getItemViewType() == 0) {
            ((HeaderViewHolder) holder).headerText.setText(getTitle());
        } else {
            // Ad rows need no data binding; they are only tracked so their presenters can be
            // released on detach.
            adHolders.add((AdViewHolder) holder);
        }
    }

    /**
     * Brings the adapter back to normal mode with the search bar closed.
     */
    public void reset() {
        exitSweepIfActive();
        hideSearch();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2 :
                return new AdViewHolder(LayoutInflater.from(activity).inflate(R.layout.file_vc_list_item_ad, parent, false));
            case 0 :
                return new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.file_vc_list_header, parent, false));
            default :
                return new FileViewHolder(LayoutInflater.from(activity).inflate(R.layout.file_vc_list_item, parent, false), thumbnailLoader);
        }
    }

    /**
     * The query is read before setItems clears it and is then applied again, so a search for "mov"
     * still narrows the fresh listing. Staged deletions stay out because loadFiles drops them.
     */
    public void reloadList() {
        List<File> newFiles = loadFiles();
        String query = fileFilter.getQuery();
        fileFilter.setItems(newFiles);
        fileFilter.applyQuery(query);
        allFiles = newFiles;
        visibleFiles = fileFilter.getFiltered();
        resetHolders();
    }

    /**
     * Recycled file rows drop their image and cancel any running thumbnail load, so a slow load
     * cannot draw into a row that now shows another file.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == 1) {
            ((FileViewHolder) holder).recycle();
        }
    }

    private enum DisplayMode {
        NORMAL_DISPLAY, DELETE_SWEEP
    }

    private static class FileNameFilter {
        private List<File> allItems = new ArrayList<>();
        private List<File> filteredItems = new ArrayList<>();
        private String query = "";

        /**
         * The name is lowercased and the query is lowercased in applyQuery, so matching ignores
         * case.
         */
        private boolean matches(File file, String query) {
            return file.getName().toLowerCase().contains(query);
        }

        private void clearQuery() {
            query = "";
        }

        private boolean startsWithQuery(String prefixQuery) {
            return prefixQuery.startsWith(query);
        }

        /**
         * An empty or null query resets to the full list and returns through the equality check. A
         * query equal to the current one does nothing. When the new query extends the old one,
         * only the previous matches are searched: "mo" to "mov" searches the "mo" results, while
         * "mov" to "mo" searches the full list.
         */
        public void applyQuery(String query) {
            String newQuery = query == null ? "" : query.toLowerCase();
            if (newQuery.length() == 0) {
                resetFilter();
            }
            if (newQuery.equals(this.query)) {
                return;
            }
            // A longer query only narrows the previous result
            List<File> items = startsWithQuery(newQuery) ? filteredItems : allItems;
            List<File> newFilteredItems = new ArrayList<>(items.size());
            for(File file : items) {
                if (matches(file, newQuery)) {
                    newFilteredItems.add(file);
                }
            }
            filteredItems = newFilteredItems;
            this.query = newQuery;
        }

        public List<File> getFiltered() {
            return filteredItems;
        }

        public String getQuery() {
            return query;
        }

        /**
         * Makes the filtered list the full list again and clears the query.
         */
        public void resetFilter() {
            setItems(allItems);
        }

        /**
         * The filtered list becomes the same list object as the full list until a non-empty query
         * builds a new one.
         */
        public void setItems(List<File> allItems) {
            this.allItems = allItems;
            filteredItems = allItems;
            clearQuery();
        }
    }

    private static class AdViewHolder extends BaseViewHolder {
        /**
         * Field initializers run after the superclass constructor, so contentView is already set
         * when the presenter is built from it. The constructor then starts loading the ad.
         */
        private AdStep presenter = createPresenter();

        public AdViewHolder(View contentView) {
            super(contentView);
            presenter.load();
        }

        private AdStep createPresenter() {
            return new FileBanner((ViewGroup) contentView);
        }

        public void releasePresenter() {
            presenter.destroy();
        }
    }

    private class HeaderViewHolder extends BaseViewHolder {
        public TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout's root view is cast straight to a TextView, so that layout's root
            // must be one.
            this.headerText = (TextView) itemView;
        }
    }

    private class FileViewHolder extends BaseViewHolder {
        public File file;
        public ImageView iconView;
        public TextView nameView;
        public TextView dateView;
        public CheckBox checkBox;
        public View moreButton;
        private ThumbnailLoader loader;
        /**
         * At most one thumbnail load is kept per holder; it is null when none has started or after
         * cancel.
         */
        private ThumbnailLoadTask thumbnailTask;

        public FileViewHolder(View contentView, ThumbnailLoader loader) {
            super(contentView);
            this.loader = loader;
            iconView = contentView.findViewById(R.id.fileTypeImage);
            nameView = contentView.findViewById(R.id.fileName);
            dateView = contentView.findViewById(R.id.fileDate);
            checkBox = contentView.findViewById(R.id.fileMarkCheckBox);
            moreButton = contentView.findViewById(R.id.fileMoreActionsButton);
            contentView.setOnClickListener(new ItemClickListener());
            checkBox.setOnCheckedChangeListener(new MarkCheckListener());
            moreButton.setOnClickListener(new ItemMoreActionsMenu(moreButton));
        }

        /**
         * Cancels with interruption allowed and forgets the task, so isThumbnailRunning turns
         * false.
         */
        private void cancelThumbnailTask() {
            if (thumbnailTask != null) {
                thumbnailTask.cancel(true);
                thumbnailTask = null;
            }
        }

        private boolean isThumbnailRunning() {
            return thumbnailTask != null && !thumbnailTask.isDone();
        }

        public void recycle() {
            iconView.setImageDrawable(null);
            cancelThumbnailTask();
        }

        /**
         * A load still running for an earlier file is cancelled first, so the icon shows only the
         * newest file. The task runs on the shared file executor and receives the placeholder.
         */
        public void loadThumbnail(File file, Drawable placeholder) {
            if (isThumbnailRunning()) {
                Logger.debug(TAG, "LoadAndSetThumbnailTask already running for file item view - cancelling it");
                cancelThumbnailTask();
            }
            thumbnailTask = new ThumbnailLoadTask(file, iconView, loader, placeholder);
            thumbnailTask.executeOnExecutor(AppExecutors.fileDiscardExecutor);
        }
    }

    /**
     * Keeps the inflated root as contentView for the subclasses, which read it directly.
     */
    private static abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public View contentView;

        public BaseViewHolder(View contentView) {
            super(contentView);
            this.contentView = contentView;
        }
    }

    private class SearchQueryListener implements SearchBarController.SearchListener {
        @Override
        public void onQueryChanged(String query, int start, int lengthBefore, int lengthAfter) {
            applyFilter(query);
        }
    }

    /**
     * Owns the undo snackbar. Staged files stay in pendingDeletes until the snackbar closes; they
     * are deleted then unless the close came from the undo action.
     */
    private class DeleteUndoHelper {
        private Snackbar snackbar;

        /**
         * Clearing the staging set before reloading brings the staged files back into the list,
         * since nothing was deleted from disk.
         */
        private void onUndoClicked(View button) {
            pendingDeletes.clear();
            reloadList();
        }

        /**
         * Built once and shown again for later deletions. Any close other than the undo action,
         * such as a timeout or swipe, triggers the real deletion.
         */
        private void createSnackbar() {
            snackbar = Snackbar.make(rootView, R.string.fileViewContainerSnackBarDeletedMsg, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.undoButton, new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    onUndoClicked(button);
                }
            });
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                        deletePending();
                    }
                }
            });
        }

        private void displayUndo() {
            if (snackbar == null) {
                createSnackbar();
            }
            snackbar.show();
        }

        /**
         * New files join any already staged. If they are still pending when the snackbar closes,
         * one delete pass removes them all.
         */
        public void stageDeletion(List<File> fileList) {
            pendingDeletes.addAll(fileList);
            displayUndo();
        }
    }

    public interface DirectoryListener {
        void openPath(String path);
    }

    /**
     * Reads the file from the row's tag. Folders close sweep mode and search before asking the
     * listener to open the path. Torrent files are handed to the torrent commander, and any other
     * file goes to the intent launcher.
     */
    private class ItemClickListener implements View.OnClickListener {
        private boolean isTorrentFile(File file) {
            return FileTypes.isTorrent(FileUtils.getExtensionWithoutDot(file.getPath()));
        }

        @Override
        public void onClick(View v) {
            File file = (File)v.getTag();
            if (file.isDirectory()) {
                exitSweepIfActive();
                hideSearch();
                navigator.openPath(file.getAbsolutePath());
            } else {
                if (isTorrentFile(file)) {
                    new TorrentCommander().addTorrent(file.getAbsolutePath());
                } else {
                    IntentLauncher.openFile(activity, file);
                }
            }
        }
    }

    private class MarkCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The file comes from the checkbox tag that onBindViewHolder sets before each
            // setChecked.
            File file = (File) buttonView.getTag();
            if (buttonView.isChecked()) {
                selectedFiles.add(file);
            } else {
                selectedFiles.remove(file);
            }
        }
    }

    private class ItemMoreActionsMenu extends ClickablePopup implements View.OnClickListener {
        private View anchorView;

        public ItemMoreActionsMenu(View anchor) {
            super(anchor);
            this.anchorView = anchor;
        }

        /**
         * Uses the same undo-aware removal as sweep deletion, then reloads so the row disappears
         * right away.
         */
        private void deleteFile(File file) {
            removeFiles(Collections.singletonList(file));
            reloadList();
        }

        private void renameFile(File file) {
            showRenameDialog(file);
        }

        private void showRenameDialog(File file) {
            RenameDialogs.RenameCallback callback = new RenameDialogs.RenameCallback() {
                // Checks run in order: empty name, unchanged name, then an existing target. A name
                // of "." resolves to the current directory, which exists, so it fails the third
                // check.
                private void validateName(String newName, String oldName) throws RenameException {
                    if (newName.length() == 0) {
                        throw new RenameException(activity.getString(R.string.renameNoNameError));
                    }
                    if (newName.equals(oldName)) {
                        throw new RenameException(activity.getString(R.string.renameSameNameError));
                    }
                    File newFile = resolveFile(newName);
                    if (newFile.exists()) {
                        throw new RenameException(activity.getString(R.string.renameAlreadyExistsError));
                    }
                }

                @Override
                public void rename(String newName, File oldFile) throws RenameException, IOException {
                    // The new name may be encoded for a default directory before use, so
                    // validation and the target path both work with the encoded form.
                    String resolvedName = DefaultDirPaths.encodeIfDefaultDirName(oldFile.getParent(), newName);
                    File newFile = resolveFile(resolvedName);
                    validateName(resolvedName, oldFile.getName());
                    // The media store is updated only after the file rename returns without
                    // throwing, and the list is reloaded last to show the new name.
                    FileUtils.rename(oldFile, newFile);
                    mediaScanner.moveFile(oldFile, newFile);
                    reloadList();
                }
            };
            RenameDialogs.createRenameDialog(activity, file, callback).show();
        }

        @Override
        protected int[][] getClickIds() {
            // Each pair gives a menu item id and the icon shown for it.
            return new int[][] {{R.id.rename, R.drawable.ic_menu_popup_rename}, {R.id.delete, R.drawable.ic_menu_popup_delete}};
        }

        @Override
        public boolean isItemClickable(int id) {
            // Runs the action for the clicked item and returns true; unknown ids return false. The
            // target file is read from the more button's tag.
            switch (id) {
                case R.id.rename :
                    renameFile((File) anchorView.getTag());
                    return true;
                case R.id.delete :
                    deleteFile((File) anchorView.getTag());
                    return true;
                default :
                    return false;
            }
        }

        @Override
        public void onClick(View v) {
            show();
        }

        @Override
        protected int getLayoutId() {
            return R.layout.file_vc_list_item_more_actions_menu;
        }
    }
}
