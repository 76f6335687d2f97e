/*
 * Provider for API 21 and 22. Its paths are the storage roots and then the media roots, added by
 * fillRoots; internal is the opposite of external, and the root path is primary external storage.
 */
package app.storage.volumes.impl;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import app.storage.volumes.VolumeLocator;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LollipopVolumeProvider extends BaseVolumeProvider {

    public LollipopVolumeProvider(VolumeLocator locator) {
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
        getVolumeLocator().fillRoots(allPaths);
    }
}
