/*
 * Runs one fixed-length vibration when the device has a vibrator. It uses VibrationEffect from API
 * 26 and the older duration-only call before that.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorHelper {

    private Vibrator vibrator;

    public VibratorHelper(Context context) {
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate() {
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(getVibrationDuration(), VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(getVibrationDuration());
            }
        }
    }

    /**
     * Duration in milliseconds, used by both branches of vibrate.
     */
    public long getVibrationDuration() {
        return 500;
    }
}
