/*
 * Reads the device's total RAM from ActivityManager to flag devices with 1 GiB or less as
 * low-memory, and reads two boolean resources from the context's resources.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

import app.core.ColorIds;

public class MemoryProfile {

    private ActivityManager activityManager;
    private Resources resources;

    public MemoryProfile(Context context) {
        activityManager
                = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        resources = context.getResources();
    }

    /**
     * Fills a fresh MemoryInfo on each call; totalMem is the total RAM in bytes.
     */
    public long getTotalMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    public boolean isLowMemory() {
        return hasLessThan1GbRam();
    }

    public boolean hasLessThan1GbRam() {
        // 1073741824 is 2^30 bytes. The test is inclusive, so a device reporting exactly that
        // amount still counts as low-memory.
        return getTotalMemory() <= 1073741824L;
    }

    /**
     * Reads the adCadenceFirst bool resource.
     */
    public boolean isAdCadenceFirst() {
        return resources.getBoolean(ColorIds.adCadenceFirst);
    }

    public boolean isAdCadenceSecond() {
        return resources.getBoolean(ColorIds.adCadenceSecond);
    }
}
