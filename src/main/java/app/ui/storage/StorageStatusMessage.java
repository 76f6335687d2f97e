package app.ui.storage;

import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import app.device.permission.StoragePermissionChecker;
import app.prefs.AppPreferences;
import app.storage.StorageManager;
import app.ui.message.MessageView;
import app.ui.message.StorageChecks;

import java.io.File;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;

public class StorageStatusMessage extends MessageView {
    public interface PathProvider {
        String get();
    }

    /**
     * Read again on every check, so the message follows the path currently provided.
     */
    private PathProvider pathProvider;
    private StoragePermissionChecker storageSettings;

    public StorageStatusMessage(PathProvider pathProvider, FrameLayout container) {
        super(container);
        this.pathProvider = pathProvider;

        storageSettings = new StoragePermissionChecker(MyApplication.getInstance());
    }

    private View.OnClickListener forgetFileListener = this::forgetFile;

    /**
     * Stores the best path for the current location, then re-runs the checks so the next pending
     * message, if any, appears.
     */
    private void forgetFile(View view) {
        AppPreferences.addDeleteFilesMsgLocation(StorageManager.getInstance().getBestPath(pathProvider.get()));
        refresh();
    }

    private View.OnClickListener rootDismissListener = this::dismissRootWarning;

    private void dismissRootWarning(View view) {
        AppPreferences.setSdCardNeedsRootMsgCancelled();
        refresh();
    }

    private View.OnClickListener permissionListener = this::requestStoragePermission;

    /**
     * Only records the message as cancelled; refreshing then falls through to the next check.
     */
    private void requestStoragePermission(View view) {
        AppPreferences.setStoragePermissionMsgCancelled();

        refresh();
    }

    private boolean isFileMissing() {
        String location = pathProvider.get();
        return !AppPreferences.isInDeleteLocations(location) && StorageManager.getInstance().isExternal(location);
    }

    /**
     * Only reached with storage permission already granted, for a path that is not writable yet
     * lies on a mounted volume.
     */
    private boolean needsRootAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !AppPreferences.isSdCardNeedsRootMsgCancelled() &&
            storageSettings.hasStoragePermission() && !new File(pathProvider.get()).canWrite() && StorageManager.getInstance().isOnMountedVolume(pathProvider.get());
    }

    /**
     * Applies only on API 23 to 29 and only to internal storage paths.
     */
    private boolean needsStoragePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !storageSettings.hasStoragePermission() &&
            !AppPreferences.isStoragePermissionMsgCancelled() && StorageManager.getInstance().isInternal(pathProvider.get());
    }

    @Override
    public void update() {
        // An unmounted storage message overrides every other check for this path.
        if (StorageChecks.isStorageUnmounted()) {
            StorageChecks.showNotMountedMessage(this);
            return;
        }

        if (isFileMissing()) {
            showErrorMessage(R.string.filesDeletedOnAppUninstallMsg, forgetFileListener);
        } else if (needsStoragePermission()) {
            showErrorMessage(R.string.storagePermissionNeededMsg, permissionListener);
        } else if (needsRootAccess()) {
            // Each branch is checked in order and only the first match is shown, so a
            // missing-files warning hides the permission and root messages.
            showErrorMessage(R.string.sdCardNeedsRoot, rootDismissListener);
        } else {
            hideContainer();
        }
    }
}
