/*
 * Provider for API 23 to 29 with the same paths as the Lollipop provider. Its root path depends on
 * whether the app holds storage permission at runtime.
 */
package app.storage.volumes.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.device.permission.StoragePermissionChecker;
import app.storage.volumes.VolumeLocator;

@TargetApi(Build.VERSION_CODES.M)
public class MarshmallowVolumeProvider extends BaseVolumeProvider {

    private StoragePermissionChecker storageChecker;

    public MarshmallowVolumeProvider(Context context, VolumeLocator locator) {
        super(locator);
        // Assigned only after super returns, so populatePaths and classifyPaths cannot use it.
        storageChecker = new StoragePermissionChecker(context);
    }

    @Override
    public boolean isInternal(String path) {
        return !isExternal(path);
    }

    @Override
    public String getRootPath() {
        String mediaRoot = getVolumeLocator().getFirstMediaRoot();
        // With storage permission, or when there is no media directory, this uses the primary
        // external storage root. Otherwise it uses the first media directory, which the app can
        // use without that permission.
        if (storageChecker.hasStoragePermission() || mediaRoot == null) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            return mediaRoot;
        }
    }

    @Override
    protected void populatePaths() {
        getVolumeLocator().fillRoots(allPaths);
    }
}
