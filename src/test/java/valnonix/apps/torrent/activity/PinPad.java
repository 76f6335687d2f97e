/*
 * Test helper that opens the pin screen from an intent, taps its keypad one digit at a time and
 * reads its title.
 */
package valnonix.apps.torrent.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;

import app.core.ResIds;
import app.lock.applock.keyboard.KeypadKey;

/** Drives the pin screen as a user does: taps on its keypad. */
class PinPad {

    static PinEnterActivity open(Intent intent) {
        return Robolectric.buildActivity(PinEnterActivity.class, intent).setup().get();
    }

    /**
     * Each character picks the keypad key whose name is BUTTON_ followed by that character, and
     * that key is found as a view tag. Afterwards the main looper runs for 100 ms so work the
     * screen delayed after the last tap gets done.
     */
    static void type(Activity pinScreen, String pin) {
        for (char digit : pin.toCharArray()) {
            pinScreen.findViewById(ResIds.pinKeyboard).findViewWithTag(KeypadKey.valueOf("BUTTON_" + digit)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String title(Activity pinScreen) {
        return ((TextView) pinScreen.findViewById(ResIds.pinTitle)).getText().toString();
    }
}
