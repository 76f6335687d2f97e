/*
 * Provider for API 30 and later. Its path list is the Download directories plus the media roots,
 * its root path is the public Download directory, and it reports no path as internal.
 */
package app.storage.volumes.impl;

import android.os.Environment;

import app.storage.volumes.VolumeLocator;

public class Android11VolumeProvider extends BaseVolumeProvider {

    public Android11VolumeProvider(VolumeLocator locator) {
        super(locator);
    }

    @Override
    public boolean isInternal(String path) {
        return false;
    }

    @Override
    public String getRootPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    @Override
    protected void populatePaths() {
        // Runs from the base constructor; fillDownloadRoots adds nothing if allPaths is not empty.
        getVolumeLocator().fillDownloadRoots(allPaths);
    }
}
