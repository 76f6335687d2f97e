/*
 * Provider below API 19. Its paths are the storage roots plus the app files root when one exists;
 * internal means not external, and the root path is primary external storage.
 */
package app.storage.volumes.impl;

import android.os.Environment;

import app.storage.volumes.VolumeLocator;

public class LegacyVolumeProvider extends BaseVolumeProvider {

    public LegacyVolumeProvider(VolumeLocator locator) {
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
        if (!allPaths.isEmpty()) return;

        allPaths.addAll(getVolumeLocator().getStorageRoots());

        // Null when the external files directory is not available, in which case it is left out.
        String appDir = getVolumeLocator().getAppFilesRoot();
        if (appDir != null) {
            allPaths.add(appDir);
        }
    }
}
