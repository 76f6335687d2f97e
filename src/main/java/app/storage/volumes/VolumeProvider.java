/*
 * A set of storage-volume queries that does not depend on the Android version. StorageManager
 * forwards its calls to it, and VolumeProviderFactory picks the implementation.
 */
package app.storage.volumes;

import java.util.List;

public interface VolumeProvider {

    boolean isMounted();

    boolean isInternal(String path);

    String getRootPath();

    List<String> getExternalPaths();

    List<String> getInternalPaths();

    String getRootFor(String path);

    List<String> getStorageRoots();

    List<String> getAllPaths();

    String getBestPath(String path);

    boolean isExternal(String path);

    boolean isOnMountedVolume(String path);
}
