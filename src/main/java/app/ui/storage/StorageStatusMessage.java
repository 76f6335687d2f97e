/*
 * Shows at most one storage warning for the path supplied by a PathProvider, chosen in update().
 * The order is: storage not mounted, then an external location whose files are deleted on
 * uninstall, then missing storage permission, then a path that can only be written with root. Each
 * message's end button records a dismissal in AppPreferences and calls refresh(), so update() runs
 * again and the next pending message, or none, is shown. The path is read again on every check
 * rather than cached.
 */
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

    private PathProvider pathProvider;
    private StoragePermissionChecker permissionChecker;

    public StorageStatusMessage(PathProvider pathProvider, FrameLayout container) {
        super(container);
        this.pathProvider = pathProvider;

        permissionChecker = new StoragePermissionChecker(MyApplication.getInstance());
    }

    private View.OnClickListener uninstallDismissListener = this::dismissUninstallWarning;

    private void dismissUninstallWarning(View view) {
        // The uninstall warning is dismissed per location rather than for good: the location is
        // stored under StorageManager's best path, and needsUninstallWarning() then looks up the
        // current location among the stored ones.
        AppPreferences.addDeleteFilesMsgLocation(StorageManager.getInstance().getBestPath(pathProvider.get()));
        refresh();
    }

    private View.OnClickListener rootDismissListener = this::dismissRootWarning;

    private void dismissRootWarning(View view) {
        AppPreferences.setSdCardNeedsRootMsgCancelled();
        refresh();
    }

    private View.OnClickListener permissionDismissListener = this::dismissPermissionMessage;

    private void dismissPermissionMessage(View view) {
        AppPreferences.setStoragePermissionMsgCancelled();

        refresh();
    }

    private boolean needsUninstallWarning() {
        String location = pathProvider.get();
        return !AppPreferences.isInDeleteLocations(location) && StorageManager.getInstance().isExternal(location);
    }

    private boolean needsRootAccess() {
        // Applies from KitKat on, only when storage permission is held, the path still cannot be
        // written, and it lies on a mounted volume.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !AppPreferences.isSdCardNeedsRootMsgCancelled() &&
            permissionChecker.hasStoragePermission() && !new File(pathProvider.get()).canWrite() && StorageManager.getInstance().isOnMountedVolume(pathProvider.get());
    }

    private boolean needsStoragePermission() {
        // Applies only from Marshmallow up to, but not including, Android 11 (R), and only for
        // internal paths.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !permissionChecker.hasStoragePermission() &&
            !AppPreferences.isStoragePermissionMsgCancelled() && StorageManager.getInstance().isInternal(pathProvider.get());
    }

    @Override
    public void update() {
        if (StorageChecks.isStorageUnmounted()) {
            StorageChecks.showNotMountedMessage(this);
            return;
        }

        if (needsUninstallWarning()) {
            showErrorMessage(R.string.filesDeletedOnAppUninstallMsg, uninstallDismissListener);
        } else if (needsStoragePermission()) {
            showErrorMessage(R.string.storagePermissionNeededMsg, permissionDismissListener);
        } else if (needsRootAccess()) {
            // Each branch is checked in order and only the first match is shown, so a
            // uninstall warning hides the permission and root messages.
            showErrorMessage(R.string.sdCardNeedsRoot, rootDismissListener);
        } else {
            // When no condition holds, the container is emptied and set to GONE.
            hideContainer();
        }
    }
}
