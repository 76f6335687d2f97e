/*
 * Checks whether the app holds WRITE_EXTERNAL_STORAGE. It keeps the application context from the
 * given context, so later checks do not hold on to the passed context itself.
 */
package app.device.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class StoragePermissionChecker {

    private Context context;

    public StoragePermissionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
