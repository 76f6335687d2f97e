package app.launch;

import android.app.Activity;

import app.core.ActivityTracker;
import app.lock.PinLockManager;
import app.lock.PinStore;
import app.lock.pinsettings.PinLockSettings;
import app.torrent.status.Navigator;

import valnonix.apps.torrent.activity.ExternalDownloadActivity;
import valnonix.apps.torrent.activity.PinEnterActivity;
import valnonix.apps.torrent.application.MyApplication;

public class PinController {

    /**
     * Disposes the lock manager, so isActive-based checks below see it as inactive afterwards.
     */
    public static void disposeLockManager() {
        PinLockManager.getInstance().dispose();
    }

    public static void initLockManager(PinLockManager pinLockManager) {
        ActivityTracker activityListenerRegistry = MyApplication.getInstance().getListenerRegistry();

        pinLockManager.init(MyApplication.getInstance(), PinEnterActivity.class, activityListenerRegistry);
    }


    /**
     * Skips entirely when PIN lock is disabled. It initialises only an inactive manager, so
     * repeated calls do not redo the store setup.
     */
    public static void lockIfNeeded() {
        if (PinLockSettings.isDisabled()) {
            return;
        }

        PinLockManager pinLockManager = PinLockManager.getInstance();

        if (!pinLockManager.isActive()) {
            PinController.initLockManager(pinLockManager);
            PinStore pinStore = pinLockManager.getStore();
            configurePinStore(pinStore);
        }
    }

    public static boolean isPinRequired() {
        PinLockManager pinLockManager = PinLockManager.getInstance();

        // Needs both an active manager and a locked store. An inactive manager never requires a
        // PIN.
        return pinLockManager.isActive() && pinLockManager.getStore().isLocked();
    }

    public static void resetPinSession() {
        PinLockManager pinLockManager = PinLockManager.getInstance();

        if (pinLockManager.isActive()) {
            pinLockManager.getStore().reset();
        }
    }

    /**
     * The store is marked locked, takes the current timeout setting, and routes to
     * ExternalDownloadActivity after unlocking.
     */
    private static void configurePinStore(PinStore pinStore) {
        pinStore.setAttemptLimit(-1);
        pinStore.setLocked(true);
        pinStore.setLockTimeout(PinLockSettings.getTimeoutMillis());
        pinStore.setTargetActivity(ExternalDownloadActivity.class);
    }


    public static void showPinSetup(Activity activity) {
        Navigator.startPinEnter(activity);
    }

    /**
     * Only opens the screen while the manager is active and the store is not locked.
     */
    public static void requestPinSetup(Activity activity, int requestCode) {
        PinLockManager pinLockManager = PinLockManager.getInstance();

        if (pinLockManager.isActive() && !pinLockManager.getStore().isLocked()) {
            Navigator.startPinEnterForResult(activity, requestCode);
        }
    }

    public static void showPinRemoval(Activity activity) {

        if (PinLockManager.getInstance().isActive()) {
            Navigator.startPinSetup(activity);
        }
    }

    public static void requestPinChange(Activity activity, int requestCode) {

        if (PinLockManager.getInstance().isActive()) {
            Navigator.startPinSetupForResult(activity, requestCode);
        }
    }

    /**
     * Pushes the current timeout setting into an active store. It does nothing when inactive.
     */
    public static void updateLockTimeout() {
        PinLockManager pinLockManager = PinLockManager.getInstance();

        if (pinLockManager.isActive()) {
            pinLockManager.getStore().setLockTimeout(PinLockSettings.getTimeoutMillis());
        }
    }
}
