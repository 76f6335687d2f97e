/*
 * Holds the provider logic shared by all versions. The constructor fills allPaths through the
 * subclass's populatePaths, then splits it into external and internal lists, which stay fixed
 * after construction. Storage roots and secondary mount points are fetched once, on first use, and
 * cached, while isExternal asks the locator afresh on each call. The longest-containing-root
 * lookup serves both getBestPath and getRootFor.
 */
package app.storage.volumes.impl;

import android.os.Build;
import android.os.Environment;

import app.file.FileUtils;
import app.storage.volumes.VolumeLocator;
import app.storage.volumes.VolumeProvider;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVolumeProvider implements VolumeProvider {

    private VolumeLocator locator;
    private List<String> cachedStorageRoots;
    private List<String> cachedMountPoints;

    protected List<String> allPaths = new ArrayList<>(8);
    private List<String> internalPaths = new ArrayList<>(8);
    private List<String> externalPaths = new ArrayList<>(8);

    public BaseVolumeProvider(VolumeLocator locator) {
        this.locator = locator;
        // populatePaths runs before the subclass constructor body, so subclass fields are not yet
        // set there. classifyPaths must come after it so it sees the filled list.
        populatePaths();
        classifyPaths();
    }

    /**
     * Returns the longest root that contains the path, starting from the separator. Example: with
     * roots "/storage/a" and "/storage/a/b", the path "/storage/a/b/c" gives "/storage/a/b"; a
     * path under no root gives the separator.
     */
    private String findLongestRoot(String path, List<String> roots) {
        String longestRoot = FileUtils.SEPARATOR;
        for (String root : roots) {
            if (root.length() > longestRoot.length() && locator.isWithin(path, root)) {
                longestRoot = root;
            }
        }
        return longestRoot;
    }

    /**
     * Each path goes into exactly one of the two lists, with external checked first.
     */
    private void classifyPaths() {
        for (String path : allPaths) {
            if (isExternal(path)) {
                externalPaths.add(path);
            } else {
                internalPaths.add(path);
            }
        }
    }

    @Override
    public String getBestPath(String path) {
        return findLongestRoot(path, allPaths);
    }

    @Override
    public boolean isExternal(String path) {
        // External means isWithin matches the app files root, any app files root (19+), or any
        // media root (21+). Each call queries the locator again.
        String appDir = locator.getAppFilesRoot();
        if (appDir != null && locator.isWithin(path, appDir)) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> allAppFilesRoots = locator.getAllAppFilesRoots();
            for (String root : allAppFilesRoots) {
                if (locator.isWithin(path, root)) {
                    return true;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<String> mediaRoots = locator.getAllMediaRoots();
            for (String root : mediaRoots) {
                if (locator.isWithin(path, root)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isOnMountedVolume(String path) {
        // Cached on the first call, so mounts added later are not seen.
        if (cachedMountPoints == null) {
            cachedMountPoints = locator.getSecondaryRoots();
        }
        for (String mountPoint : cachedMountPoints) {
            if (locator.isWithin(path, mountPoint)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<String> getExternalPaths() {
        return externalPaths;
    }

    @Override
    public List<String> getAllPaths() {
        return allPaths;
    }

    @Override
    public boolean isMounted() {
        String state = Environment.getExternalStorageState();
        // Only the mounted states, read-write or read-only, count as mounted.
        return state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    @Override
    public List<String> getStorageRoots() {
        if (cachedStorageRoots == null) {
            // Cached on the first call; later calls return the same list object.
            cachedStorageRoots = locator.getStorageRoots();
        }
        return cachedStorageRoots;
    }

    @Override
    public String getRootFor(String path) {
        return findLongestRoot(path, getStorageRoots());
    }

    @Override
    public List<String> getInternalPaths() {
        return internalPaths;
    }

    protected VolumeLocator getVolumeLocator() {
        return locator;
    }

    protected abstract void populatePaths();
}
