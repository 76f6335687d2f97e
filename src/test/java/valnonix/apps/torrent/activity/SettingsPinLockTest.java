/*
 * Turns the pin lock switch in settings on and then off. Turning it on starts the pin screen for a
 * result; after 1234 is typed twice, the result is handed back by hand and a pause and resume run
 * before the switch is checked. Turning it off keeps the switch checked until the same pin is
 * entered on the pin screen that was started.
 */
package valnonix.apps.torrent.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.core.ResIds;
import app.launch.PinController;

@RunWith(RobolectricTestRunner.class)
public class SettingsPinLockTest {

    @Test
    public void pinLockSwitchAsksForANewPinAndForThatPinBeforeGoingOff() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        SwitchPreferenceCompat lock = ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(ResIds.fragmentContainer)).findPreference("pinLockEnable");

        lock.performClick();
        ShadowActivity.IntentForResult create = shadowOf(settings).getNextStartedActivityForResult();
        PinEnterActivity pin = PinPad.open(create.intent);
        PinPad.type(pin, "1234");
        PinPad.type(pin, "1234");
        // The pin screen was built on its own, so its result is passed to settings for the
        // original intent here.
        shadowOf(settings).receiveResult(create.intent, Activity.RESULT_OK, null);
        // The test expects the switch and PinController to show the new state once the screen has
        // paused and resumed.
        controller.pause().resume();
        assertTrue(lock.isChecked());
        assertTrue(PinController.isPinRequired());

        lock.performClick();
        // Still checked: turning the lock off waits for the pin.
        assertTrue(lock.isChecked());
        // This time the pin screen comes from a plain start, not one for a result, so it is read
        // with getNextStartedActivity.
        PinPad.type(PinPad.open(shadowOf(settings).getNextStartedActivity()), "1234");
        controller.pause().resume();
        assertFalse(lock.isChecked());
        assertFalse(PinController.isPinRequired());
    }
}
