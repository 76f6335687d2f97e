/*
 * Shows a folder browser as a stack of RecyclerView lists inside one FrameLayout, and only the top
 * list is visible. openPath builds a FileListAdapter and a list and pushes it. When an adapter
 * opens a folder, PathChangeListener pushes another list. Back pops lists, or replaces a single
 * list with its parent through showPath, which clears the stack and opens one fresh list.
 * Broadcasts for finished downloads and torrents reload the top list when it shows the download
 * root. Storage and migration message bars are updated on every push, pop and resume. onCreateView
 * must bind the views before onStart opens the first list, because topAdapter indexes the stack
 * without a check.
 */
package app.files.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.ThreadSafeCache;
import app.file.FileUtils;
import app.fragment.BaseLifecycleDelegate;
import app.popup.ClickablePopup;
import app.popup.MenuTinter;
import app.recycler.ListDividerDecoration;
import app.toolbar.ToolbarSwitcher;
import filebrowser.list.FileListAdapter;
import app.ui.storage.StorageStatusMessage;
import app.ui.message.EmptyMessage;
import app.ui.message.MessageUpdater;
import app.ui.message.MessageView;
import app.migration.DirectoryMigrator;
import app.migration.MigrationInfoDialog;
import app.migration.OldDirectoryDetector;
import app.prefs.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.MasterActivity;
import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.dm.DownloadActions;
import valnonix.apps.torrent.torrentmanager.TorrentActions;

public class FileListFragment extends BaseLifecycleDelegate implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Shared by every adapter that createAdapter builds, so thumbnails survive popping and
     * rebuilding lists.
     */
    private ThreadSafeCache<File, Drawable> thumbnailCache = new ThreadSafeCache<>();
    /**
     * Handed to every adapter; its openPath pushes a new list on top of the current one.
     */
    private PathChangeListener pathListener = new PathChangeListener();

    /**
     * Back stack of lists, one per folder opened by drilling down. Only the last entry is visible.
     * topView and topAdapter index into it without a check, so callers rely on onStart having
     * opened at least one list.
     */
    private List<RecyclerView> listStack = new ArrayList<>();
    /**
     * Home folder: goHome and a pinLockEnable change return here, and setPath replaces it.
     */
    private String currentPath;
    private View rootView;

    /**
     * Display options saved by saveActionBar and written back by restoreActionBar.
     */
    private int actionBarFlags;
    private FileListHost host;
    private MessageUpdater storageMessageManager;
    private MessageUpdater migrationMessageManager;

    private FrameLayout listContainer;
    private View emptyMessageView;
    private TextView emptyMessageHeader;

    private BroadcastReceiver downloadsReceiver = new DownloadsReceiver();
    private IntentFilter downloadsFilter = new IntentFilter(DownloadActions.FINISHED_IND);

    private BroadcastReceiver torrentReceiver = new TorrentReceiver();
    private IntentFilter torrentFilter = new IntentFilter(TorrentActions.ACTION_TORRENT_FINISHED_IND);

    /**
     * Loaded lazily by the getters below and then reused.
     */
    private Drawable folderIcon, imageIcon, videoIcon;

    private View progressContainer;
    private TextView processedFileText;

    public FileListFragment(FileListHost host, String path) {
        this.host = host;
        this.currentPath = path;
    }

    /**
     * Builds a list for one folder and stacks it above the current one; pushView hides the
     * previous top rather than discarding it.
     */
    private void openPath(String path) {

        FileListAdapter adapter = createAdapter(path);
        // Each list gets its own observer, which updates visibility and the header from the top
        // adapter whenever notifyDataSetChanged fires.
        adapter.registerAdapterDataObserver(new ListDataObserver());

        // Inflated without a parent; pushView attaches it to listContainer.
        RecyclerView list = (RecyclerView) LayoutInflater.from(getContext())
                .inflate(R.layout.file_vc_list, null);

        setHeaderText(adapter.getTitle());
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new ListDividerDecoration(getContext(),
                R.drawable.divider_file_list, true));


        pushView(list);
    }

    @Override
    public boolean onBackPressed() {
        // Let the adapter consume the back press first
        if (topAdapter().onBackPressed()) {
            return true;
        }

        if (canGoBack()) {
            navigateUp();
            return true;
        }

        return super.onBackPressed();
    }

    private boolean canGoBack() {
        // Back is consumed while an earlier list is stacked, or when the top adapter reports
        // isBelowRoot.
        return listStack.size() >= 2 || topAdapter().isBelowRoot();
    }

    /**
     * Calls onDetach on every stacked adapter and empties the stack, but leaves the views in
     * listContainer; showPath removes those afterwards.
     */
    private void clearViews() {

        for (RecyclerView list : listStack) {
            releaseAdapter(list);
        }

        listStack.clear();
    }

    private FileListAdapter createAdapter(String path) {

        return new FileListAdapter(getActivity(), rootView,
                host.getToolbarSwitcher(),
                path,
                getFolderIcon(),
                getImageIcon(),
                getVideoIcon(),
                thumbnailCache, pathListener);
    }

    private void releaseAdapter(RecyclerView list) {
        adapterOf(list).onDetach();
    }

    private RecyclerView topView() {
        return listStack.get(listStack.size() - 1);
    }

    private FileListAdapter topAdapter() {
        return (FileListAdapter) topView().getAdapter();
    }

    private String topPath() {
        return topAdapter().getPath();
    }

    /**
     * Each icon is resolved once and kept in its field, so every adapter receives the same
     * Drawable object.
     */
    private Drawable getFolderIcon() {
        if (folderIcon == null) {
            folderIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_filetype_folder_with_bg);
        }
        return folderIcon;
    }

    private Drawable getImageIcon() {
        if (imageIcon == null) {
            imageIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_filetype_image_with_bg);
        }
        return imageIcon;
    }

    private Drawable getVideoIcon() {
        if (videoIcon == null) {
            videoIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_filetype_video_with_bg);
        }
        return videoIcon;
    }


    private FileListAdapter adapterOf(RecyclerView view) {
        return (FileListAdapter)view.getAdapter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.home:
                goHome();
                return true;

            case R.id.moreActionsMenu:
                host.getMenuHandler().show();
                return true;

            default:
                return topAdapter().onOptionsItemSelected(item);
        }
    }

    /**
     * Discards the whole stack, not just one level.
     */
    private void goHome() {
        showPath(currentPath);
    }

    /**
     * With two or more lists the top one is popped. With a single list it is replaced by a list
     * for the parent path from FileUtils.getParentPath, so going up never grows the stack.
     */
    private void navigateUp() {
        if (listStack.size() >= 2) {
            popView();

        } else if (hasParentPath()) {
            showPath(FileUtils.getParentPath(topAdapter().getPath()));
        }
    }

    private boolean hasParentPath() {
        // A top path that FileUtils.isSeparator accepts has no parent, so upward navigation stops
        // there.
        return !FileUtils.isSeparator(topPath());
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        topAdapter().reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.file_vc, null);

        bindViews(rootView);
        initMessageViews();

        return rootView;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        topAdapter().onCreateOptionsMenu(menu, inflater);
        MenuTinter.tintSubMenus(getContext(), menu, R.color.popupIconColorTint);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The action bar flags are captured on start and put back in onStop, undoing changes made
        // while this view is shown.
        saveActionBar();
        // Registered here and unregistered in onStop. Unregistering a receiver that is not
        // registered throws, so the two calls must stay paired.
        registerReceivers();

        // The stack survives stop and start, so the list is built only the first time or after a
        // destroy, and a drilled-down position is kept.
        if (listStack.isEmpty()) {
            openPath(currentPath);
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        refreshEmptyState();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshEmptyState();
    }

    /**
     * The reload is posted with zero delay to the current thread's looper, so it runs after the
     * current lifecycle callback returns. refreshAdapter skips it if the stack is empty by then.
     */
    private void refreshEmptyState() {
        storageMessageManager.update();
        migrationMessageManager.update();

        new Handler().postDelayed(this::refreshAdapter, 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        restoreActionBar();
        unregisterReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every stacked adapter. The listener registered in onCreate is removed so it is
        // not called after destroy.
        clearViews();

        MyApplication
                .getInstance()
                .getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MyApplication.getInstance()
                .getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals("pinLockEnable")) {
            showPath(currentPath);
        }
    }

    /**
     * The previous top is only hidden (GONE), which keeps its adapter and scroll position for
     * popView to reveal.
     */
    private void pushView(RecyclerView list) {

        if (listStack.size() > 0) {
            topView().setVisibility(View.GONE);
        }
        listStack.add(list);
        listContainer.addView(list);

        updateVisibility();

        storageMessageManager.update();
        migrationMessageManager.update();
    }

    /**
     * The removed list's adapter is detached and its view taken out of the container. The list
     * below becomes visible, and visibility is recomputed only if a list remains.
     */
    private void popView() {
        if (listStack.size() > 0) {
            RecyclerView view = topView();
            listStack.remove(view);
            detachView(view);
        }

        if (listStack.size() > 0) {
            topView().setVisibility(View.VISIBLE);
            updateVisibility();
        }

        // Update pop-up messages
        storageMessageManager.update();
        migrationMessageManager.update();
    }

    /**
     * Changes the home folder and rebuilds the view from it; listContainer must already be bound.
     */
    public void setPath(String path) {
        this.currentPath = path;
        showPath(currentPath);
    }

    private void registerReceivers() {
        getContext().registerReceiver(downloadsReceiver, downloadsFilter);
        getContext().registerReceiver(torrentReceiver, torrentFilter);
    }

    private void unregisterReceivers() {
        getContext().unregisterReceiver(downloadsReceiver);
        getContext().unregisterReceiver(torrentReceiver);
    }

    /**
     * The adapter is released before its view leaves the container.
     */
    private void detachView(RecyclerView list) {
        releaseAdapter(list);
        listContainer.removeView(list);
    }

    /**
     * Afterwards the stack holds exactly one list, for the given path.
     */
    private void showPath(String path) {
        clearViews();
        listContainer.removeAllViews();
        openPath(path);
    }

    private void restoreActionBar() {
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setDisplayOptions(actionBarFlags);
    }

    private void saveActionBar() {
        actionBarFlags = ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .getDisplayOptions();
    }

    /**
     * StorageStatusMessage asks PathSupplier for the path on each update, so it tracks whichever
     * list is on top.
     */
    private void initMessageViews() {
        storageMessageManager = new StorageStatusMessage(
                new PathSupplier(),
                rootView.findViewById(R.id.messageContainer));

        // The migration bar exists only on API 30 (R) and up. Below that an EmptyMessage fills the
        // field, so update can be called on it unconditionally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            migrationMessageManager = new MigrationMessageHolder(rootView.findViewById(R.id.migrationMessageContainer));
        } else {
            migrationMessageManager = new EmptyMessage();
        }
    }

    private void bindViews(View rootView) {
        this.listContainer = rootView.findViewById(R.id.fileListContainer);
        this.emptyMessageView = rootView.findViewById(R.id.fileEmptyMsg);
        this.emptyMessageHeader = rootView.findViewById(R.id.fileEmptyMsgHeader);
        this.progressContainer = rootView.findViewById(R.id.fileProgressContainer);
        // Looked up inside progressContainer, not the root.
        this.processedFileText = progressContainer.findViewById(R.id.fileProcessedFileText);
    }

    private void updateVisibility() {
        // Worked cases: 0 items and not isEmptyWithItems shows only the empty message. Items
        // without that flag show only the list. If isEmptyWithItems is true, both are shown.
        FileListAdapter adapter = topAdapter();
        listContainer.setVisibility(adapter.getItemCount() > 0 || adapter.isEmptyWithItems() ? View.VISIBLE : View.GONE);
        emptyMessageView.setVisibility(adapter.getItemCount() == 0 || adapter.isEmptyWithItems() ? View.VISIBLE : View.GONE);
    }

    private void setHeaderText(String path) {

        // The header is shown only when the current-path preference is on. ListDataObserver later
        // changes its text without checking visibility.
        if (AppPreferences.isFileShowCurrentFilePath()) {
            emptyMessageHeader.setVisibility(View.VISIBLE);
            emptyMessageHeader.setText(path);
        } else {
            emptyMessageHeader.setVisibility(View.GONE);
        }
    }

    /**
     * The stack is checked first, because the posted reload and migration callbacks can arrive
     * when no list exists.
     */
    private void refreshAdapter() {
        if (listStack.size() > 0) {
            topAdapter().reloadList();
        }
    }

    /**
     * Both receivers share RefreshReceiver's rule; only the intent filter they are registered with
     * differs.
     */
    private class TorrentReceiver extends RefreshReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshIfCurrent();
        }
    }

    private class DownloadsReceiver extends RefreshReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshIfCurrent();
        }
    }

    /**
     * Warning bar offering to migrate files from old download directories. Dismissing it stores a
     * cancelled flag, which keeps isMigrationNeeded false afterwards.
     */
    private class MigrationMessageHolder extends MessageView {

        public MigrationMessageHolder(FrameLayout container) {
            super(container);
        }

        private View.OnClickListener dismissClickListener = this::onDismissClick;

        private void cancelMessage() {
            AppPreferences.setImportOldDirMsgCancelled();
            refresh();
        }

        private void onDismissClick(View view) {
            cancelMessage();
        }

        /**
         * All three must hold: API 30 or higher, not dismissed, and OldDirectoryDetector finding
         * an old directory.
         */
        private boolean isMigrationNeeded() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && !AppPreferences.isImportOldDirMsgCancelled()
                    && OldDirectoryDetector.hasAnyDirectory();
        }

        @Override
        public void update() {
            if (isMigrationNeeded()){
                showWarningMessage(R.string.oldDownloadDirectoryDetectedMsg,
                        migrateClickListener, dismissClickListener);
            } else {
                hideContainer();
            }
        }

        /**
         * Shows the info dialog first when MigrationInfoDialog asks for it, and its confirm button
         * starts the migration. Otherwise migration starts at once into the download directory
         * root. The activity is cast to MasterActivity for the migrator.
         */
        private View.OnClickListener migrateClickListener = new View.OnClickListener() {

            private void showMigrationInfo() {
                MigrationInfoDialog.createMigrationInfoDialog(FileListFragment.this.getContext(),
                                R.string.migrationInfoDialogTitleFilesDetected, (dc, i) -> confirmMigration(dc, i))
                        .show();
            }

            private void confirmMigration(DialogInterface dc, int i) {
                startMigration();
            }

            private void startMigration() {
                new DirectoryMigrator<>((MasterActivity) FileListFragment.this.getActivity(), AppPreferences.getDownloadDirectoryRoot(),
                        new MigrationCallback())
                        .startMigration();
            }

            @Override
            public void onClick(View v) {

                if (MigrationInfoDialog.shouldShowMigrationInfo()) {
                    showMigrationInfo();
                } else {
                    startMigration();
                }
            }
        };

        /**
         * Drives the progress panel while DirectoryMigrator runs. Started shows it, onProgress
         * shows each processed path, and finished or error hides it and reloads the list.
         */
        private class MigrationCallback implements DirectoryMigrator.MigrationCallbacks {

            @Override
            public void onProgress(String path) {
                 processedFileText.setText(path);
            }

            /**
             * The list and the progress panel get opposite visibilities, and the path text is
             * cleared on every switch.
             */
            private void setProgressVisible(boolean isVisible) {
                processedFileText.setText("");
                listContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
                progressContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            private void endProgress() {
                setProgressVisible(false);
                refresh();
                refreshAdapter();
            }

            @Override
            public void onMigrationFinished() {
                endProgress();
                cancelMessage();

                Toast.makeText(FileListFragment.this.getContext(),
                        R.string.migrationSuccessfulMsg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMigrationStarted() {
                setProgressVisible(true);
            }

            @Override
            public void onError(String msg) {
                endProgress();
                Toast.makeText(FileListFragment.this.getContext(),
                        msg,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private abstract class RefreshReceiver extends BroadcastReceiver {

        /**
         * The top path is compared to the download root by exact string equality, so a subfolder
         * of the root is not reloaded.
         */
        protected void refreshIfCurrent() {
            if (topPath().equals(AppPreferences.getDownloadDirectoryRoot())) {
                refreshAdapter();
            }
        }
    }

    private class PathSupplier implements StorageStatusMessage.PathProvider {

        @Override
        public String get() {
            return topAdapter().getPath();
        }
    }

    /**
     * Only onChanged is overridden; range notifications such as item inserts leave visibility and
     * the header as they were.
     */
    private class ListDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            updateVisibility();
            emptyMessageHeader.setText(topAdapter().getTitle());
        }
    }

    private class PathChangeListener implements FileListAdapter.DirectoryListener {

        @Override
        public void openPath(String path) {
            FileListFragment.this.openPath(path);
        }
    }

    /**
     * Supplied through the constructor. Its toolbar switcher goes to every adapter, and its menu
     * handler backs the more-actions item.
     */
    public interface FileListHost {
        ToolbarSwitcher getToolbarSwitcher();

        ClickablePopup getMenuHandler();
    }
}
