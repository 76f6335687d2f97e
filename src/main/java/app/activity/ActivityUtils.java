/*
 * Null-tolerant checks for whether an activity can still be used; a null activity, or a weak
 * reference whose target is gone, counts as unusable.
 */
package app.activity;

import android.app.Activity;
import android.os.Build;

import java.lang.ref.WeakReference;

public class ActivityUtils {

    public static boolean isFinishingOrDestroyed(Activity activity) {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    public static boolean isValid(Activity activity) {
        return !isFinishingOrDestroyed(activity);
    }

    public static boolean isValidRef(WeakReference<Activity> activityWeakReference) {
        // The reference itself must be non-null; a cleared reference yields null and therefore
        // invalid.
        return isValid(activityWeakReference.get());
    }
}
