/*
 * Specializes the shared PinActivity for this app. Three static factories build explicit intents
 * that differ only in the int "type" extra: 0 for setup, 1 for unlock and 2 for change.
 * initManager hands the activity's lock manager to PinController, and the forgotten-pin path
 * reuses the setup intent.
 */
package valnonix.apps.torrent.activity;

import android.content.Context;
import android.content.Intent;

import app.launch.PinController;
import app.lock.PinLockManager;
import app.lock.ui.PinActivity;
import app.lock.recovery.RecoveryDialogs;

/**
 * The app's pin screen. The lock screen (type 4) is started by AppLockManager; the factories
 * below start the other flows.
 */
public class PinEnterActivity extends PinActivity {

    /** Creates a pin: it is entered twice, then saved. */
    public static Intent createSetupIntent(Context context) {
        return createIntent(context, 0);
    }

    /** Takes the lock off: the pin is checked, then removed. */
    public static Intent createUnlockIntent(Context context) {
        return createIntent(context, 1);
    }

    /** Checks the old pin, then creates a new one. */
    public static Intent createChangeIntent(Context context) {
        return createIntent(context, 2);
    }

    private static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, PinEnterActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void initManager(PinLockManager pinManager) {
        PinController.initLockManager(pinManager);
    }

    /**
     * The forgotten-pin button: a right answer to the recovery question lets a new pin be set.
     */
    @Override
    public void onForgotPinClicked() {
        // Runs only from the recovery dialog's success callback. It passes the setup intent to
        // onNewIntent on this same instance instead of calling startActivity, so the type 0 flow
        // is reached without opening a second PIN screen.
        RecoveryDialogs.createVerifyAnswerDialog(this, () -> onNewIntent(createSetupIntent(this))).show();
    }
}
