/*
 * Lazily creates one process-wide instance that wraps a VolumeProvider chosen for the running
 * Android version, and forwards each query method straight to that provider. getDisplayPath turns
 * a path into a label in three steps: a position in the internal list, else a position in the
 * external list, each formatted from a string resource, else the storage root that contains the
 * path.
 */
package app.storage;

import android.content.Context;

import app.core.AppStrings;
import app.core.AppContextHolder;
import app.core.ResourceUtils;
import app.storage.volumes.VolumeProvider;
import app.storage.volumes.VolumeProviderFactory;

import java.util.List;

public class StorageManager {

    /**
     * Created on the first call to getInstance and reused after that; nothing ever clears it.
     */
    private static StorageManager instance;

    private VolumeProvider provider;

    private StorageManager(Context context) {
        provider = VolumeProviderFactory.create(context);
    }

    public static StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager(AppContextHolder.getApplication());
        }
        return instance;
    }

    public static String getDisplayPath(String path) {
        StorageManager instance = getInstance();

        // The list index starts at 0 but the label starts at 1, so the second internal path (n =
        // 1) is formatted with 2. Internal paths are checked before external ones, so a path in
        // both lists gets the internal label.
        int n = instance.getInternalPaths().indexOf(path);
        if (n != -1) {
            return ResourceUtils.getFormattedString(AppStrings.T, n + 1);
        } else {
            n = instance.getExternalPaths().indexOf(path);
            if (n != -1) {
                return ResourceUtils.getFormattedString(AppStrings.S, n + 1);
            } else {
                // A path in neither list falls back to the longest storage root that contains it,
                // or to the separator if no root does.
                return instance.getRootFor(path);
            }
        }
    }

    // MARK: - Local methods

    public boolean isMounted() {
        return provider.isMounted();
    }

    public boolean isInternal(String path) {
        return provider.isInternal(path);
    }

    public String getRootPath() {
        return provider.getRootPath();
    }

    public List<String> getExternalPaths() {
        return provider.getExternalPaths();
    }

    public List<String> getInternalPaths() {
        return provider.getInternalPaths();
    }

    public String getRootFor(String path) {
        return provider.getRootFor(path);
    }

    public List<String> getStorageRoots() {
        return provider.getStorageRoots();
    }

    public List<String> getAllPaths() {
        return provider.getAllPaths();
    }

    public String getBestPath(String path) {
        return provider.getBestPath(path);
    }

    // MARK: - Other local methods

    public boolean isExternal(String path) {
        return provider.isExternal(path);
    }

    public boolean isOnMountedVolume(String path) {
        return provider.isOnMountedVolume(path);
    }
}
