/*
 * Drives pin change and recovery through PinController and the pin screen, with PinPad tapping the
 * keypad as a user does. Before each test the lock preference is turned on, lockIfNeeded runs, the
 * store gets pin 1234, and a plain host activity is built to start the pin screen for a result.
 * The tests follow the screen's title as each entry is judged: old pin first, then a new pin typed
 * twice. The store's verifyPin confirms the result.
 */
package valnonix.apps.torrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppStrings;
import app.core.ResIds;
import app.launch.PinController;
import app.lock.PinLockManager;
import app.lock.PinStore;
import app.lock.recovery.RecoveryDialogs;
import valnonix.apps.torrent.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class PinFlowsTest {

    private Activity host;

    @Before
    public void pinIsSet() {
        // commit() writes synchronously, so the flag is stored before lockIfNeeded runs.
        MyApplication.getInstance().getSharedPreferences().edit().putBoolean("pinLockEnable", true).commit();
        PinController.lockIfNeeded();
        store().savePin("1234");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static PinStore store() {
        return PinLockManager.getInstance().getStore();
    }

    @Test
    public void changeAsksForTheOldPinFirst() {
        PinController.requestPinChange(host, 2);
        // The pin screen is built by hand from the intent the host started for a result.
        PinEnterActivity change = PinPad.open(shadowOf(host).getNextStartedActivityForResult().intent);
        assertEquals(host.getString(AppStrings.oldPinTitle), PinPad.title(change));
        // A wrong old pin (5678) leaves the title on the old-pin step; only the stored 1234 moves
        // it on to creating a new pin.
        PinPad.type(change, "5678");
        assertEquals(host.getString(AppStrings.oldPinTitle), PinPad.title(change));
        PinPad.type(change, "1234");
        assertEquals(host.getString(AppStrings.createPinTitle), PinPad.title(change));
        // The new pin must be typed twice and match before the screen finishes.
        PinPad.type(change, "5678");
        PinPad.type(change, "5678");
        assertTrue(change.isFinishing());
        assertTrue(store().verifyPin("5678"));
    }

    @Test
    public void recoveryAnswerLetsAForgottenPinBeReplaced() {
        // The recovery answer is set first, so the pin screen has an answer to check later.
        RecoveryDialogs.createSetupDialog(host).show();
        answer("Rex");

        PinController.requestPinChange(host, 2);
        PinEnterActivity pin = PinPad.open(shadowOf(host).getNextStartedActivityForResult().intent);
        // The delete button brings up the recovery question. The wrong answer Max keeps the dialog
        // showing, and the stored Rex closes it and skips the old-pin step.
        pin.findViewById(ResIds.pinDeleteButton).performClick();
        assertTrue(answer("Max").isShowing());
        assertFalse(answer("Rex").isShowing());

        assertEquals(host.getString(AppStrings.createPinTitle), PinPad.title(pin));
        PinPad.type(pin, "9999");
        PinPad.type(pin, "9999");
        assertTrue(pin.isFinishing());
        assertTrue(store().verifyPin("9999"));
    }

    /**
     * Idles the main looper so a dialog just posted is shown, types into the latest dialog's
     * answer field and presses its positive button. It then idles again so the outcome lands
     * before the caller checks isShowing.
     */
    private static AlertDialog answer(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResIds.answerInput)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void aTapOnAFullPinDoesNotJudgeItAgain() {
        PinController.requestPinChange(host, 2);
        PinEnterActivity change = PinPad.open(shadowOf(host).getNextStartedActivityForResult().intent);
        // After the right old pin 1234, the fifth tap must not count as a new entry, so the title
        // has to stay on the create-pin step.
        PinPad.type(change, "12345");
        assertEquals(host.getString(AppStrings.createPinTitle), PinPad.title(change));
    }
}
