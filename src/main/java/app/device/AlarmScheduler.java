/*
 * Schedules PendingIntents at wall-clock times through AlarmManager, using the most exact timing
 * call the running API level offers and falling back to the next weaker call on older releases.
 */
package app.device;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmScheduler {

    private AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * RTC_WAKEUP takes the time as milliseconds since the epoch and wakes the device. From KitKat
     * on, plain set may be delivered inexactly, so setExact is used there.
     */
    public void schedule(long time, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
        }
    }

    public void scheduleWhileIdle(long time, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, operation);
        } else {
            schedule(time, operation);
        }
    }
}
