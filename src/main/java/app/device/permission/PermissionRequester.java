/*
 * Requests WRITE_EXTERNAL_STORAGE from either an Activity or a Fragment and skips the request when
 * StoragePermissionChecker already reports it granted. It also helps read the result callback by
 * matching the request code and checking the grant results. Which of activity or fragment is set
 * depends on the constructor used.
 */
package app.device.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public class PermissionRequester {

    /**
     * Request code used by the storage shortcut methods; isStorageRequest matches callbacks
     * against it.
     */
    private static final int STORAGE_REQUEST_CODE = 501;

    private Activity activity;
    private Fragment fragment;
    private StoragePermissionChecker checker;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
        this.checker = new StoragePermissionChecker(activity);
    }

    public PermissionRequester(Context context, Fragment fragment) {
        this.fragment = fragment;
        this.checker = new StoragePermissionChecker(context);
    }

    public boolean isStorageRequest(int requestCode) {
        return matchesCode(requestCode, STORAGE_REQUEST_CODE);
    }

    /**
     * Only the first entry is read, which matches the single permission requested; an empty array
     * counts as denied.
     */
    public boolean isGranted(int[] grantedResults) {
        return (grantedResults.length > 0)
                && (grantedResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    public boolean matchesCode(int requestCode, int storageRequestCode) {
        return requestCode == storageRequestCode;
    }

    public void requestIfNeeded(int requestCode) {
        if (!checker.hasStoragePermission()) {
            requestPermission(requestCode);
        }
    }

    public void requestPermission(int requestCode) {
        final String[] permissions = new String[] {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // A null activity means the Fragment constructor was used, so the request goes through the
        // Fragment's own method.
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public void requestStoragePermission() {
        requestPermission(STORAGE_REQUEST_CODE);
    }

    public void requestStoragePermissionIfNeeded() {
        requestIfNeeded(STORAGE_REQUEST_CODE);
    }
}
