/*
 * Static entry points around the PinLockManager singleton. lockIfNeeded activates and configures
 * the manager once, and the other methods query its store, change the timeout, reset the session
 * or open PIN screens through Navigator. Most actions are skipped while the manager is inactive,
 * so they do nothing until lockIfNeeded has run with locking enabled.
 */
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

    public static void disposeLockManager() {
        PinLockManager.getInstance().dispose();
    }

    /**
     * Registers the application, PinEnterActivity as the lock screen, and the app's activity
     * tracker with the manager.
     */
    public static void initLockManager(PinLockManager pinLockManager) {
        ActivityTracker activityListenerRegistry = MyApplication.getInstance().getListenerRegistry();

        pinLockManager.init(MyApplication.getInstance(), PinEnterActivity.class, activityListenerRegistry);
    }


    /**
     * Nothing happens when locking is disabled in settings. An already active manager is left as
     * it is, so the store is configured only on first activation, and later timeout changes need
     * updateLockTimeout.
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

        // Needs both an active manager and a store with a pin set. An inactive manager never
        // requires a PIN.
        return pinLockManager.isActive() && pinLockManager.getStore().isPinSet();
    }

    /**
     * Resets the store's session state; when the manager is inactive there is no effect.
     */
    public static void resetPinSession() {
        PinLockManager pinLockManager = PinLockManager.getInstance();

        if (pinLockManager.isActive()) {
            pinLockManager.getStore().reset();
        }
    }

    /**
     * The store shows no logo and the forgot button, takes the current timeout setting, and never
     * locks over ExternalDownloadActivity.
     */
    private static void configurePinStore(PinStore pinStore) {
        pinStore.setLogoId(-1);
        pinStore.setShowForgot(true);
        pinStore.setLockTimeout(PinLockSettings.getTimeoutMillis());
        pinStore.addExcludedActivity(ExternalDownloadActivity.class);
    }


    /**
     * Unlike requestPinSetup, opens the setup screen without checking manager or store state.
     */
    public static void showPinSetup(Activity activity) {
        Navigator.openPinSetup(activity);
    }

    /**
     * Only opens the screen while the manager is active and the store has no pin set.
     */
    public static void requestPinSetup(Activity activity, int requestCode) {
        PinLockManager pinLockManager = PinLockManager.getInstance();

        if (pinLockManager.isActive() && !pinLockManager.getStore().isPinSet()) {
            Navigator.openPinSetupForResult(activity, requestCode);
        }
    }

    /**
     * Opens the unlock screen rather than a separate removal screen, and only while the manager is
     * active.
     */
    public static void showPinRemoval(Activity activity) {

        if (PinLockManager.getInstance().isActive()) {
            Navigator.openPinUnlock(activity);
        }
    }

    public static void requestPinChange(Activity activity, int requestCode) {

        if (PinLockManager.getInstance().isActive()) {
            Navigator.openPinChangeForResult(activity, requestCode);
        }
    }

    /**
     * Pushes the current timeout setting into an active store, since configurePinStore only sets
     * it on activation.
     */
    public static void updateLockTimeout() {
        PinLockManager pinLockManager = PinLockManager.getInstance();

        if (pinLockManager.isActive()) {
            pinLockManager.getStore().setLockTimeout(PinLockSettings.getTimeoutMillis());
        }
    }
}
