/*
 * Provider for API 19 and 20. Its paths are the storage roots followed by every app files root,
 * its root path is primary external storage, and internal means not external.
 */
package app.storage.volumes.impl;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import app.storage.volumes.VolumeLocator;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class KitKatVolumeProvider extends BaseVolumeProvider {

    public KitKatVolumeProvider(VolumeLocator locator) {
        super(locator);
    }

    @Override
    public boolean isInternal(String path) {
        return !isExternal(path);
    }

    @Override
    public String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @Override
    protected void populatePaths() {
        // This guard stops a second call from adding the roots again.
        if (!allPaths.isEmpty()) return;

        allPaths.addAll(getVolumeLocator().getStorageRoots());
        allPaths.addAll(getVolumeLocator().getAllAppFilesRoots());
    }
}
