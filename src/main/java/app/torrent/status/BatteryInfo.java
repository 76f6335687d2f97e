/*
 * Reads battery level and charger state from the sticky ACTION_BATTERY_CHANGED broadcast on each
 * call and compares the level with the user's threshold. When no broadcast or extras are
 * available, a full, AC-plugged default is used, so checks then report the battery as fine and
 * plugged in.
 */
package app.torrent.status;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;

import app.prefs.AppPreferences;

import java.util.Arrays;
import java.util.List;

import valnonix.apps.torrent.application.MyApplication;

public class BatteryInfo {

    /**
     * Charger types that count as plugged; 0 (running on battery) and any unknown value are
     * absent.
     */
    private static final List<Integer> pluggedTypes;

    static {

        // Wireless charging is reported from API 17 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pluggedTypes = Arrays.asList(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB,
                    BatteryManager.BATTERY_PLUGGED_WIRELESS);
        } else {
            pluggedTypes = Arrays.asList(BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB);
        }
    }

    /**
     * Uses integer math: level 37 on scale 50 gives 3700 / 50 = 74. A missing level reads as 0 and
     * a missing scale as 1.
     */
    public static int getBatteryPercent() {
        Bundle batteryStatus = readBatteryStatus();

        return batteryStatus.getInt(BatteryManager.EXTRA_LEVEL, 0) * 100
                / batteryStatus.getInt(BatteryManager.EXTRA_SCALE, 1);
    }

    private static Bundle readBatteryStatus() {

        Context context = getAppContext();

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the current sticky intent without registering anything.
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        Bundle extras = batteryStatus != null ? batteryStatus.getExtras() : null;

        if (extras == null) {
            extras = defaultBatteryStatus();
        }
        return extras;
    }

    private static Context getAppContext() {
        return MyApplication.getInstance();
    }

    private static Bundle defaultBatteryStatus() {

        Bundle defaultValues = new Bundle();

        defaultValues.putInt(BatteryManager.EXTRA_LEVEL, 100);
        defaultValues.putInt(BatteryManager.EXTRA_SCALE, 100);
        defaultValues.putInt(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);

        return defaultValues;
    }

    public static boolean isBatteryOk() {
        return !isBatteryLow();
    }

    /**
     * The comparison is strict: with a threshold of 20, 19 percent is low and 20 is not.
     */
    public static boolean isBatteryLow() {
        return getBatteryPercent() < AppPreferences.getBatteryThreshold();
    }

    public static boolean isLowAndUnplugged() {
        return !isPlugged() && isBatteryLow();
    }

    public static boolean isPlugged() {

        // A missing plugged extra reads as -1, which is not in the list, so it counts as
        // unplugged.
        int plugged = readBatteryStatus().getInt(BatteryManager.EXTRA_PLUGGED, -1);
        return pluggedTypes.contains(plugged);
    }
}
