/*
 * Finds the storage volumes the app can see. These are the primary external storage, secondary
 * mounts read from /proc/mounts, the app's per-volume files and media directories, and the
 * Download directory on each volume. From API 19 on, a mount counts as secondary only when one of
 * the app's non-primary files directories lies within it; before that, mounts are picked by vold
 * block device and FAT or /mnt patterns. toVolumeRoot trims each per-app directory so it ends at
 * the package name. The fill methods only add to an empty list, so calling them twice keeps the
 * first result.
 */
package app.storage.volumes;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.file.FileUtils;
import app.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class VolumeLocator {

    private static final String TAG = "a";

    /**
     * Device names, the first field of a /proc/mounts line, that never count as usable mounts.
     */
    private static List<String> ignoredDevices = Arrays.asList("adb", "debugfs", "devpts", "none", "proc", "pstore", "rootfs", "selinuxfs", "sysfs", "tmpfs");

    private final String pathMarker;

    private Context context;

    public VolumeLocator(Context context) {
        this.context = context.getApplicationContext();
        // The marker "/<package>/" that toVolumeRoot searches for.
        pathMarker = FileUtils.SEPARATOR + context.getPackageName() + FileUtils.SEPARATOR;
    }

    /**
     * Returns the first space-separated field of a /proc/mounts line; a line with no tokens throws
     * NoSuchElementException.
     */
    private String getMountDevice(String line) {
        StringTokenizer tokens = new StringTokenizer(line, " ");
        return tokens.nextToken();
    }

    private String getDownloadDirName() {
        File externalDir = Environment.getExternalStorageDirectory();
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // Gives the path of the public Download directory relative to primary storage, which is
        // then reused under each secondary root. If that directory is not under primary storage,
        // only its last name is used.
        String downloadPath = FileUtils.getPathAfterParent(downloadDir, externalDir);
        if (downloadPath == null) {
            Logger.wtf(TAG, "Public download directory path no in public external storage directory path");
            return downloadDir.getName();
        } else {
            return downloadPath;
        }
    }

    /**
     * Reads every line of the file. On any read error it logs and returns the lines read so far,
     * which may be none.
     */
    private List<String> readLines(String filePath) {
        List<String> lines = new ArrayList<>(32);
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (Exception ex) {
            Logger.error(TAG, "Exception: " + ex.getMessage(), ex);
        }
        return lines;
    }

    /**
     * Returns the second field of a /proc/mounts line, the mount point.
     */
    private String getMountPoint(String line) {
        StringTokenizer tokens = new StringTokenizer(line, " ");
        tokens.nextToken();
        return tokens.nextToken();
    }

    private List<String> buildDownloadPaths() {
        List<String> paths = new ArrayList<>(4);
        String downloadName = getDownloadDirName();
        List<String> secondaryRoots = getSecondaryRoots();
        for (String mountPoint : secondaryRoots) {
            paths.add(new File(mountPoint, downloadName).getPath());
        }
        return paths;
    }

    /**
     * Keeps mounts that are not device-mapper, not an ignored device, not a secure, asec or obb
     * system path, and not the primary storage root. The list is sorted so its order is stable
     * between calls.
     */
    private List<String> getUsableMounts() {
        List<String> paths = new ArrayList<>(4);
        for (String line : readLines("/proc/mounts")) {
            if (isUsableMount(line)) {
                paths.add(getMountPoint(line));
            }
        }
        Collections.sort(paths);
        return paths;
    }

    /**
     * A usable mount is added once for each non-primary app files root inside it, so it can appear
     * more than once if several roots sit in it.
     */
    private List<String> getVolumeMountsMatching() {
        List<String> roots = getAllAppFilesRoots();
        List<String> filteredMounts = new ArrayList<>(4);
        for (String mountPoint : getUsableMounts()) {
            // index 0 is the primary storage, only secondary roots are matched
            for (int n = 1; n < roots.size(); n++) {
                if (isMatchingMount(mountPoint, roots.get(n))) {
                    filteredMounts.add(mountPoint);
                }
            }
        }
        Collections.sort(filteredMounts);
        return filteredMounts;
    }

    private List<String> getVoldMounts() {
        List<String> paths = new ArrayList<>(4);
        for (String line : readLines("/proc/mounts")) {
            if (isVoldMount(line)) {
                paths.add(getMountPoint(line));
            }
        }
        Collections.sort(paths);
        return paths;
    }

    private boolean isSystemMount(String mountPoint) {
        return mountPoint.startsWith("/mnt/secure") || mountPoint.startsWith("/mnt/asec") || mountPoint.startsWith("/mnt/obb") || mountPoint.endsWith("/.android_secure");
    }

    private boolean isFatMount(String line) {
        return line.contains("vfat") || line.contains("exfat");
    }

    /**
     * The root mount "/" is excluded, since every path lies within it.
     */
    private boolean isMatchingMount(String mount, String appFilesRoot) {
        return !mount.equals(FileUtils.SEPARATOR) && isWithin(appFilesRoot, mount);
    }

    private boolean isPrimaryStorage(String path) {
        return Environment.getExternalStorageDirectory().getPath().equals(path);
    }

    private boolean isUsableMount(String line) {
        String mountPoint = getMountPoint(line);
        return !line.contains("/dev/mapper") && !ignoredDevices.contains(getMountDevice(line)) && !isSystemMount(mountPoint) && !isPrimaryStorage(mountPoint);
    }

    /**
     * Rule used before API 19: a vold block device whose line shows FAT or exFAT or mentions /mnt,
     * with no tmpfs or device-mapper, and not a system or primary mount point.
     */
    private boolean isVoldMount(String line) {
        String mountPoint = getMountPoint(line);
        return line.contains("/dev/block/vold") && (isFatMount(line) || line.contains("/mnt")) && !line.contains("/dev/mapper") && !line.contains("tmpfs") && !isSystemMount(mountPoint) && !isPrimaryStorage(mountPoint);
    }

    /**
     * Returns null when getExternalFilesDir returns null, as it does when external storage is not
     * available.
     */
    public String getAppFilesRoot() {
        File path = context.getExternalFilesDir(null);
        if (path != null) {
            return toVolumeRoot(path.getAbsolutePath());
        } else {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public List<String> getAllAppFilesRoots() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return Arrays.asList(getAppFilesRoot());
        }
        List<String> paths = new ArrayList<>(8);
        File[] dirs = context.getExternalFilesDirs(null);
        for (File path : dirs) {
            if (path != null) {
                paths.add(toVolumeRoot(path.getAbsolutePath()));
            }
        }
        return paths;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public List<String> getAllMediaRoots() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new ArrayList<>();
        }
        List<String> paths = new ArrayList<>(8);
        File[] dirs = context.getExternalMediaDirs();
        for (File path : dirs) {
            if (path != null) {
                paths.add(toVolumeRoot(path.getAbsolutePath()));
            }
        }
        return paths;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getFirstMediaRoot() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        File[] dirs = context.getExternalMediaDirs();
        for (File path : dirs) {
            if (path != null) {
                return path.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * The primary Download directory comes first, followed by the same relative Download path
     * under each secondary root.
     */
    public List<String> getDownloadRoots() {
        List<String> downloadPaths = new ArrayList<>();
        downloadPaths.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
        downloadPaths.addAll(buildDownloadPaths());
        return downloadPaths;
    }

    // Cuts the path right after the volume root that precedes "/<package>/"
    public String toVolumeRoot(String path) {
        // lastIndexOf picks the last match if the package name appears twice. Example with package
        // p: "/storage/X/Android/data/p/files" finds "/p/", moves n to the separator after p, and
        // returns "/storage/X/Android/data/p". A path without the marker comes back unchanged.
        int n = path.lastIndexOf(pathMarker);
        if (n != -1) {
            n = n + pathMarker.length() - FileUtils.SEPARATOR.length();
        }
        return (n != -1) ? path.substring(0, n) : path;
    }

    public List<String> getStorageRoots() {
        List<String> paths = new ArrayList<>(4);
        paths.add(Environment.getExternalStorageDirectory().getPath());
        paths.addAll(getSecondaryRoots());
        return paths;
    }

    /**
     * Each call reads /proc/mounts again; no result is cached here.
     */
    public List<String> getSecondaryRoots() {
        List<String> mounts;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mounts = getVolumeMountsMatching();
        } else {
            mounts = getVoldMounts();
        }
        return mounts;
    }

    /**
     * Returns without changes if targets already has entries. Otherwise it adds the Download roots
     * first and the media roots after them.
     */
    public void fillDownloadRoots(List<String> targets) {
        if (!targets.isEmpty()) return;

        targets.addAll(getDownloadRoots());
        targets.addAll(getAllMediaRoots());
    }

    /**
     * Same guard as fillDownloadRoots: storage roots first, then media roots, and only into an
     * empty list.
     */
    public void fillRoots(List<String> targets) {
        if (!targets.isEmpty()) return;

        targets.addAll(getStorageRoots());
        targets.addAll(getAllMediaRoots());
    }

    public boolean isWithin(String path, String parent) {
        return FileUtils.isChildOf(new File(path), new File(parent));
    }
}
