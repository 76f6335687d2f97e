/*
 * Tests whether a package is installed by asking PackageManager for its application info and
 * treating any thrown exception, such as NameNotFoundException, as absent.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {

    private PackageManager packageManager;

    public PackageChecker(Context context) {
        packageManager = context.getPackageManager();
    }

    public boolean isInstalled(String packageName) {
        try {
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {}
        return false;
    }
}
