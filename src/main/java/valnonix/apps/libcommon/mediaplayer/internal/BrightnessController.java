/*
 * Maps a brightness level from 0 to 30, or -1 for no override, onto the activity window's
 * screenBrightness, and shows the level on the player view. Vertical swipes call
 * adjustBrightness(), which steps the level, converts it through brightnessFromLevel() and writes
 * it with setScreenBrightness().
 */
package valnonix.apps.libcommon.mediaplayer.internal;

import android.app.Activity;
import android.view.WindowManager;

import app.insets.PlayerActivity;

public class BrightnessController {
    /**
     * -1 means no override, so the window follows the system brightness.
     */
    public int brightnessLevel = -1;

    private Activity activity;

    public BrightnessController(Activity activity) {
        this.activity = activity;
    }

    /**
     * The level stays between 0 and 30, and out-of-range steps are ignored. It drops to -1 only
     * when canAuto is true.
     */
    public void adjustBrightness(CustomStyledPlayerView view, boolean increase, boolean canAuto) {
        int tempBrightnessLevel = increase ? brightnessLevel + 1 : brightnessLevel - 1;
        if (canAuto && tempBrightnessLevel < 0) {
            brightnessLevel = -1;
        } else if (tempBrightnessLevel >= 0 && tempBrightnessLevel <= 30) {
            brightnessLevel = tempBrightnessLevel;
        }

        if (brightnessLevel == -1 && canAuto) {
            // A negative screenBrightness makes the window use the user's preferred brightness.
            // With level -1 and canAuto false, the window is left as it is.
            setScreenBrightness(-1f);
        } else if (brightnessLevel != -1) {
            setScreenBrightness(brightnessFromLevel(brightnessLevel));
        }

        if (brightnessLevel == -1 && canAuto) {
            view.showAutoBrightnessIcon();
            view.setCustomErrorMessage("");
        } else {
            view.showBrightnessIcon();
            // Shows the level as text beside the icon, for example " 15".
            view.setCustomErrorMessage(" " + PlayerActivity.brightnessController.brightnessLevel);
        }
    }

    public float brightnessFromLevel(int level) {
        // Squared linear mapping: level 0 gives 0.064² ≈ 0.0041, level 15 gives 0.532² ≈ 0.283,
        // and level 30 gives about 1.0, full brightness.
        double x = ((level * 0.031200000000000002) + 0.064);
        return (float) (x * x);
    }

    public void setScreenBrightness(float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }
}
