/*
 * Shared check and message for storage that is not mounted. The message shows until the user
 * dismisses it; the dismissal is stored in preferences and the view's update() runs again.
 */
package app.ui.message;

import app.prefs.AppPreferences;
import app.storage.StorageManager;

import valnonix.apps.torrent.R;

public class StorageChecks {
    public static boolean isStorageUnmounted() {
        return !AppPreferences.isStorageNotMountedMsgCancelled() && !StorageManager.getInstance().isMounted();
    }

    public static void showNotMountedMessage(MessageView view) {
        view.showErrorMessage(R.string.storageNotMountedMsg, v -> {
            AppPreferences.setStorageNotMountedMsgCancelled();
            view.refresh();
        });
    }
}
