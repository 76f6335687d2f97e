/*
 * Shows the combined list of HTTP downloads and torrents, with two banner messages, a
 * storage-space view and a button that opens the add-download dialog. While the fragment is
 * started, a Handler loop calls refreshAll every refreshInterval milliseconds to redraw the bound
 * rows. Broadcast receivers for download and torrent responses call refreshViews, which reloads
 * the adapter. Both paths also update the connection banner and the storage view. onCreateView
 * must run before onStart, because the loop and the receivers use the adapter and views it
 * creates. The power-saving banner and the add-button animation are refreshed only through
 * refreshMessages, from onResume and onDetached.
 */
package app.files.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.dialog.AddDownloadDialogs;
import app.device.MemoryProfile;
import app.files.view.space.StorageSpaceView;
import app.popup.ClickablePopup;
import app.popup.MenuTinter;
import app.prefs.AppPreferences;
import app.recycler.ListDividerDecoration;
import app.torrent.status.ConnectionChecker;
import app.torrent.status.Navigator;
import app.torrent.status.TorrentLinks;
import app.torrent.ui.downloads.TorrentListAdapter;
import app.ui.message.MessageUpdater;
import app.ui.message.MessageView;
import app.ui.message.StorageChecks;
import app.url.UrlParser;
import app.fragment.BaseLifecycleDelegate;
import app.log.Logger;

import java.util.List;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.dm.DownloadActions;
import valnonix.apps.torrent.dm.DownloadController;
import valnonix.apps.torrent.dm.info.DownloadItem;
import valnonix.apps.torrent.torrentmanager.TorrentActions;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;
import valnonix.apps.torrent.torrentmanager.pojo.Torrent;

public class DownloadFragment extends BaseLifecycleDelegate {
    /**
     * Banner that explains why downloads are stalled, based on the current download and torrent
     * lists and on connectivity checks.
     */
    private static class ConnectionMessage extends MessageView {
        private Context context;
        private DownloadController downloadRepository = new DownloadController();
        private TorrentCommander torrentRepository = new TorrentCommander();
        private View.OnClickListener appSettingsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openSettings(context);
            }
        };
        private View.OnClickListener systemSettingsListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        };

        public ConnectionMessage(FrameLayout container) {
            super(container);
            this.context = container.getContext();
        }

        /**
         * True as soon as any download or torrent reports a connection error. Both lists are
         * scanned in full only when neither has one.
         */
        private boolean hasConnectionError(List<DownloadItem> downloads, List<Torrent> torrents) {
            for (DownloadItem download : downloads) {
                if (download.isConnectionError())
                    return true;
            }

            for (Torrent torrent : torrents) {
                if (torrent.getError().isConnectionDownError())
                    return true;
            }

            return false;
        }

        private boolean hasBatteryError(List<DownloadItem> downloads, List<Torrent> torrents) {
            for (DownloadItem download : downloads) {
                if (download.isLowBatteryError())
                    return true;
            }

            for (Torrent torrent : torrents) {
                if (torrent.getError().isLowBatteryError())
                    return true;
            }

            return false;
        }

        /**
         * Both conditions must hold. A device that is offline but has no item reporting a
         * connection error gets no banner.
         */
        private boolean hasRestrictedConnection(List<DownloadItem> downloads, List<Torrent> torrents) {
            return !ConnectionChecker.isConnected() && hasConnectionError(downloads, torrents);
        }

        /**
         * Differs from hasRestrictedConnection in asking whether the app's network policy allows
         * downloading, not whether a connection exists, so it points to the app settings instead
         * of the system settings.
         */
        private boolean hasRestrictedDownload(List<DownloadItem> downloads, List<Torrent> torrents) {
            return !ConnectionChecker.isNetworkAllowed() && hasConnectionError(downloads, torrents);
        }

        @Override
        public void update() {
            List<DownloadItem> downloads = downloadRepository.getDownloads();
            List<Torrent> torrents = torrentRepository.getTorrents();
            if (StorageChecks.isStorageUnmounted()) {
                StorageChecks.showNotMountedMessage(this);
            } else if (hasRestrictedConnection(downloads, torrents)) {
                showSettingsMessage(R.string.noConnectionMsg, systemSettingsListener);
            } else if (hasRestrictedDownload(downloads, torrents)) {
                showSettingsMessage(R.string.noDownloadConnectionMsg, appSettingsListener);
            } else if (hasBatteryError(downloads, torrents)) {
                showSettingsMessage(R.string.batteryLowMsg, appSettingsListener);
            } else {
                hideContainer();
            }
        }
    }

    /**
     * Banner asking the user to exempt the app from battery optimisation. It is shown until the
     * user dismisses it, which turns the preference off for good.
     */
    private static class PowerSavingMessage extends MessageView {
        private Context context;
        private View.OnClickListener clickListener = (view) -> dismissPowerSavingMessage(view);

        public PowerSavingMessage(FrameLayout container) {
            super(container);
            this.context = container.getContext();
        }

        /**
         * PowerManager.isIgnoringBatteryOptimizations exists only from API 23, so this must be
         * called only behind the SDK_INT check in shouldShowPowerWarning.
         */
        @TargetApi(Build.VERSION_CODES.M)
        private boolean needsBatteryExemption() {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }

        private void dismissPowerSavingMessage(View view) {
            // The preference is cleared before refresh() so that any later shouldShowPowerWarning
            // returns false and the banner stays hidden.
            AppPreferences.disablePowerSavingMsg();
            refresh();
        }

        private boolean shouldShowPowerWarning() {
            // Below API 23 there is no battery optimisation to exempt from, so the warning is
            // never shown there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppPreferences.isShowPowerSavingMsg()) {
                return needsBatteryExemption();
            }

            return false;
        }

        @Override
        public void update() {
            if (shouldShowPowerWarning()) {
                showErrorMessage(R.string.powerSavingOnMsg, clickListener);
            } else {
                hideContainer();
            }
        }
    }

    /**
     * Opens the add-download dialog, prefilled with the clipboard text when that text is a torrent
     * link or an http(s) URL.
     */
    private class AddLinkClickListener implements View.OnClickListener {
        private String filterLink(String url) {
            // Any other text becomes null, so for example copied plain text "hello" leads to the
            // empty dialog rather than a prefilled one.
            if (TorrentLinks.isTorrentLink(url) || UrlParser.isHttpOrHttps(url))
                return url;
            return null;
        }

        private String readClipboardText() {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                // A primary clip can have zero items, and getItemAt(0) on it would throw, so this
                // returns null first.
                if (clipboard.getPrimaryClip().getItemCount() == 0)
                    return null;

                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                // getText is null for clip items that carry only a URI or an Intent. Those fall
                // through to the null result.
                CharSequence text = item.getText();
                if (text != null) {
                    String url = text.toString();
                    return filterLink(url);
                }
            }

            return null;
        }

        @Override
        public void onClick(View v) {
            String url = readClipboardText();
            if (url != null) {
                AddDownloadDialogs.createAddDownloadDialogWithUrl(getActivity(), url).show();
            } else {
                AddDownloadDialogs.createAddDownloadDialog(getActivity()).show();
            }
        }
    }

    /**
     * Only onChanged is overridden, so only whole-data-set notifications refresh the empty view.
     * The default item-range callbacks do nothing.
     */
    private class AdapterObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            updateEmptyView();
        }
    }

    /**
     * Every torrent broadcast triggers a full reload, whatever its action.
     */
    private class DownloadsChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            refreshViews();
        }
    }

    /**
     * Implemented by the hosting screen to supply the popup shown for the "more actions" menu
     * item.
     */
    public interface DownloadHost {
        ClickablePopup getMenuHandler();
    }

    private class RefreshTask implements Runnable {
        public void run() {
            // The next tick is posted before refreshAll runs, so the interval counts from the
            // start of this tick. stopRefresh can cancel the pending tick because the same
            // refreshTask instance is posted each time.
            handler.postDelayed(refreshTask, refreshInterval);
            refreshAll();
        }
    }

    private class ResponseReceiver extends BroadcastReceiver {
        private final String TAG = ResponseReceiver.class.getSimpleName();

        /**
         * Throws if the intent has no extras. onReceive catches this and logs it.
         */
        private boolean isNokResponse(Intent intent) throws Exception {
            String response = intent.getExtras().getString("RESPONSE_STATUS_PARAM");
            return DownloadActions.parseResultCode(response) == DownloadActions.ResultCode.NOK;
        }

        private boolean isPauseNotSupported(Intent intent) throws Exception {
            String response = intent.getExtras().getString("RESPONSE_STATUS_PARAM");
            return DownloadActions.parseResultCode(response) == DownloadActions.ResultCode.PAUSE_NOT_SUPPORTED;
        }

        private boolean isPauseResponse(Intent intent) {
            return DownloadActions.parseAction(intent.getAction()) == DownloadActions.Action.DOWNLOAD_PAUSE_RESP;
        }

        private boolean isResumeResponse(Intent intent) {
            return DownloadActions.parseAction(intent.getAction()) == DownloadActions.Action.DOWNLOAD_RESUME_RESP;
        }

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // The action is tested first, and && short-circuits, so the status extra is read only
            // for pause and resume responses. Start, restart, remove and finished broadcasts go
            // straight to refreshViews. If anything throws, refreshViews is skipped for that
            // broadcast.
            try {
                if (isPauseResponse(intent) && isPauseNotSupported(intent)) {
                    Toast.makeText(context, context.getString(R.string.downloadPauseNotSupported), Toast.LENGTH_SHORT).show();
                } else if (isResumeResponse(intent) && isNokResponse(intent)) {
                    Toast.makeText(context, context.getString(R.string.downloadResumeFailed), Toast.LENGTH_SHORT).show();
                }
                refreshViews();
            } catch (Exception e) {
                Logger.error(TAG, "Exception while handling msgType: " + intent.getAction(), e);
            }
        }
    }

    /**
     * One receiver instance is registered once per filter. A single unregisterReceiver call
     * removes all of its filters at once.
     */
    private BroadcastReceiver downloadReceiver = new ResponseReceiver();
    private IntentFilter downloadStartFilter = new IntentFilter(DownloadActions.START_RESP);
    private IntentFilter downloadRestartFilter = new IntentFilter(DownloadActions.RESTART_RESP);
    private IntentFilter downloadRemoveFilter = new IntentFilter(DownloadActions.REMOVE_RESP);
    private IntentFilter downloadPauseFilter = new IntentFilter(DownloadActions.PAUSE_RESP);
    private IntentFilter downloadResumeFilter = new IntentFilter(DownloadActions.RESUME_RESP);
    private IntentFilter downloadFinishedFilter = new IntentFilter(DownloadActions.FINISHED_IND);
    private BroadcastReceiver torrentReceiver = new DownloadsChangedReceiver();
    private IntentFilter torrentAddFilter = new IntentFilter(TorrentActions.ACTION_TORRENT_ADD_RESP);
    private IntentFilter torrentPauseFilter = new IntentFilter(TorrentActions.ACTION_TORRENT_PAUSE_RESP);
    private IntentFilter torrentResumeFilter = new IntentFilter(TorrentActions.ACTION_TORRENT_RESUME_RESP);
    private IntentFilter torrentRemoveFilter = new IntentFilter(TorrentActions.ACTION_TORRENT_REMOVE_RESP);
    private IntentFilter torrentSetErrorFilter = new IntentFilter(TorrentActions.ACTION_TORRENT_SET_ERROR_RESP);
    private IntentFilter torrentMetadataReceivedFilter = new IntentFilter(TorrentActions.ACTION_TORRENT_METADATA_RECEIVED_IND);
    private IntentFilter torrentErrorFilter = new IntentFilter(TorrentActions.ACTION_TORRENT_ERROR_IND);
    private IntentFilter torrentFinishedFilter = new IntentFilter(TorrentActions.ACTION_TORRENT_FINISHED_IND);
    private Handler handler = new Handler();
    private Runnable refreshTask = new RefreshTask();
    /**
     * Handler delays are in milliseconds, so low-memory devices refresh once a second and others
     * ten times a second.
     */
    private final long refreshInterval = new MemoryProfile(MyApplication.getInstance()).isLowMemory() ? 1000 : 100;

    private DownloadHost listener;
    private View rootView;
    private RecyclerView downloadList;
    private TorrentListAdapter adapter;
    private View emptyView;
    private FloatingActionButton addButton;
    private Animation addButtonAnimation;
    private MessageUpdater messageView;
    private MessageUpdater errorMessageView;
    private StorageSpaceView storageSpaceView;

    /**
     * The host is kept for onOptionsItemSelected, which asks it for the menu popup.
     */
    public DownloadFragment(DownloadHost listener) {
        this.listener = listener;
    }

    /**
     * Paired with unregisterReceivers: onStart registers and onStop unregisters, so there is
     * one registration per started period.
     */
    private void registerReceivers() {
        getContext().registerReceiver(downloadReceiver, downloadStartFilter);
        getContext().registerReceiver(downloadReceiver, downloadRestartFilter);
        getContext().registerReceiver(downloadReceiver, downloadRemoveFilter);
        getContext().registerReceiver(downloadReceiver, downloadPauseFilter);
        getContext().registerReceiver(downloadReceiver, downloadResumeFilter);
        getContext().registerReceiver(downloadReceiver, downloadFinishedFilter);
        getContext().registerReceiver(torrentReceiver, torrentAddFilter);
        getContext().registerReceiver(torrentReceiver, torrentPauseFilter);
        getContext().registerReceiver(torrentReceiver, torrentResumeFilter);
        getContext().registerReceiver(torrentReceiver, torrentRemoveFilter);
        getContext().registerReceiver(torrentReceiver, torrentSetErrorFilter);
        getContext().registerReceiver(torrentReceiver, torrentMetadataReceivedFilter);
        getContext().registerReceiver(torrentReceiver, torrentErrorFilter);
        getContext().registerReceiver(torrentReceiver, torrentFinishedFilter);
    }

    private void initAddButton(View root) {
        addButton = root.findViewById(R.id.downloadAddButton);
        addButton.setOnClickListener(new AddLinkClickListener());

        addButtonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fab_from_bottom_appear);
    }

    private void initList(View root) {
        adapter = new TorrentListAdapter(getContext());
        adapter.registerAdapterDataObserver(new AdapterObserver());

        downloadList = root.findViewById(R.id.downloadList);
        downloadList.setLayoutManager(new LinearLayoutManager(getContext()));
        downloadList.addItemDecoration(new ListDividerDecoration(getContext(), R.drawable.divider_download_list, true));
        downloadList.setAdapter(adapter);

        emptyView = root.findViewById(R.id.downloadEmptyView);
    }

    private void initMessages(View root) {
        messageView = new PowerSavingMessage(root.findViewById(R.id.messageContainer));
        errorMessageView = new ConnectionMessage(root.findViewById(R.id.errorMessageContainer));
    }

    private void initStorageSpaceView(View root) {
        storageSpaceView = new StorageSpaceView(getContext(), root);
    }

    private void startRefresh() {
        handler.post(refreshTask);
    }

    private void stopRefresh() {
        handler.removeCallbacks(refreshTask);
    }

    private void unregisterReceivers() {
        // Unregistering each receiver once undoes all fourteen registerReceiver calls, because
        // Android removes every filter registered for that receiver.
        getContext().unregisterReceiver(downloadReceiver);
        getContext().unregisterReceiver(torrentReceiver);
    }

    /**
     * Used after broadcasts: reload refetches the list contents, whereas refreshAll only redraws
     * rows already bound.
     */
    private void refreshViews() {
        adapter.reload();
        errorMessageView.update();
        storageSpaceView.refresh();
    }

    private void refreshAll() {
        adapter.refreshBoundItems();
        errorMessageView.update();
        storageSpaceView.refresh();
    }

    /**
     * Called from AdapterObserver whenever the adapter reports a full data change.
     */
    private void updateEmptyView() {
        downloadList.setVisibility((adapter.getItemCount() <= 0 && !adapter.isEmpty()) ? View.GONE : View.VISIBLE);
        emptyView.setVisibility((adapter.getItemCount() == 0 || adapter.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    private void playAddAnimation() {
        addButton.startAnimation(addButtonAnimation);
    }

    /**
     * Unlike refreshViews and refreshAll, this updates the power-saving banner and replays the
     * add-button entrance animation.
     */
    private void refreshMessages() {
        storageSpaceView.refresh();
        messageView.update();
        playAddAnimation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The refresh loop and receivers run only between onStart and onStop, so a stopped
        // fragment gets no ticks or broadcasts.
        stopRefresh();
        unregisterReceivers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case R.id.moreActionsMenu:
                listener.getMenuHandler().show();
                return true;
        }

        // Returning false for other ids leaves them to other handlers.
        return false;
    }

    @Override // BaseLifecycleDelegate
    public View onCreateView(android.view.LayoutInflater layoutInflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container passed in is not used.
        this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.download_vc, null);

        // Adapter, message views and storage space view must all exist before onStart, since
        // refreshViews uses all three.
        initList(rootView);
        initMessages(rootView);
        initStorageSpaceView(rootView);
        initAddButton(rootView);

        return rootView;
    }

    @Override // BaseLifecycleDelegate
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.download_vc_actions, menu);
        // Tints the icons of submenu items with the popup tint colour.
        MenuTinter.tintSubMenus(getContext(), menu, R.color.popupIconColorTint);
        return true;
    }

    @Override
    public void onDetached() {
        super.onDetached();

        refreshMessages();
    }

    @Override // BaseLifecycleDelegate
    public void onDestroy() {
        super.onDestroy();

        // Lets the adapter release what it holds once the fragment is destroyed.
        adapter.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshMessages();
    }

    @Override // BaseLifecycleDelegate
    public void onStart() {
        super.onStart();

        startRefresh();
        registerReceivers();

        // Refresh once the pending messages of the main looper have been handled
        new Handler().postDelayed(() -> refreshViews(), 0);
    }
}
