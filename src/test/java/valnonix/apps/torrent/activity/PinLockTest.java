/*
 * Follows one pin through setup, locking and unlocking over a single app lifecycle. With the lock
 * on and the timeout set to 0, a plain host activity asks PinController for setup; the pin screen
 * takes 1234 twice and returns RESULT_OK. The host is then stopped and restarted, and the app must
 * start the pin screen as a lock. There a wrong pin starts an animation on the keypad and leaves
 * the screen open, and the right pin finishes it.
 */
package valnonix.apps.torrent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.ResIds;
import app.launch.PinController;
import valnonix.apps.torrent.application.MyApplication;

/**
 * The lifecycle tracker joins the first application object of a test process only, so this class
 * holds one test (the build runs each test class in a process of its own).
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    @Test
    public void pinSetTwiceLocksTheAppOnReturnAndOnlyTheRightPinOpensIt() throws Exception {
        MyApplication.getInstance().getSharedPreferences().edit()
                .putBoolean("pinLockEnable", true).putString("pinLockTimeout", "0").commit();
        PinController.lockIfNeeded();
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();

        PinController.requestPinSetup(host.get(), 1);
        ActivityController<PinEnterActivity> setup = Robolectric.buildActivity(PinEnterActivity.class,
                shadowOf(host.get()).getNextStartedActivityForResult().intent).setup();
        // The first entry is only recorded; the screen stays open until a second entry matches it.
        PinPad.type(setup.get(), "1234");
        assertFalse(setup.get().isFinishing());
        PinPad.type(setup.get(), "1234");
        assertTrue(setup.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup.get()).getResultCode());
        assertTrue(PinController.isPinRequired());
        // The setup screen is taken through its lifecycle to destroy, so only the host is left
        // when the app returns.
        setup.pause().stop().destroy();

        // Away longer than the timeout of 0 s; the lock reads the wall clock.
        host.pause().stop();
        Thread.sleep(5);
        host.restart().resume();

        // The lock intent is read from the application shadow, not from the host's.
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PinEnterActivity.class.getName(), lock.getComponent().getClassName());
        // The default -1 makes a missing extra fail the check; 4 is the type the lock path must
        // put there.
        assertEquals(4, lock.getIntExtra("type", -1));
        PinEnterActivity unlock = PinPad.open(lock);
        PinPad.type(unlock, "4321");
        // A rejected pin is seen through the keypad view's animation list, which must hold at
        // least one animation.
        assertFalse(shadowOf((View) unlock.findViewById(ResIds.pinKeyboard)).getAnimations().isEmpty());
        assertFalse(unlock.isFinishing());
        PinPad.type(unlock, "1234");
        assertTrue(unlock.isFinishing());
    }
}
