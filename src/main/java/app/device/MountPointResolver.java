/*
 * Decides whether two files live on the same mounted filesystem. Mount points are read from
 * /proc/self/mountinfo into a static list on the first lookup, each file is mapped to the longest
 * mount point that prefixes its absolute path, and the two results are compared. All callers share
 * the list.
 */
package app.device;

import app.file.FileUtils;
import app.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Encapsulates low-level mounted devices access.</p>
 */
public class MountPointResolver {

    private static final String TAG = "c";

    /**
     * Only loadMountPoints fills this list. An empty list means it is not loaded yet or loading
     * failed, so the next lookup tries again.
     */
    private static final List<String> mountPoints
        = new ArrayList<>(32);

    /**
     * @return best-matching mount point for given path
     */
    private static String getMountPoint(File file)
    {
        // Longest-prefix match: with mount points "/" and "/storage/", a file under /storage/
        // resolves to "/storage/". Both the path and each mount point pass through
        // addTrailingSeparator before the comparison. If nothing matches, the separator itself is
        // returned.
        loadMountPoints();
        String similarPart = FileUtils.SEPARATOR;
        String absPath = FileUtils.addTrailingSeparator(file.getAbsolutePath());
        for (String mountPoint : mountPoints) {
            if (absPath.startsWith(mountPoint)) {
                if (mountPoint.length() > similarPart.length()) {
                    similarPart = mountPoint;
                }
            }
        }
        return similarPart;
    }

    /**
     * Loads mount points from /proc/self/mountinfo.
     */
    private static void loadMountPoints()
    {
        if (mountPoints.size() > 0) {
            return; // Already loaded
        }
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader("/proc/self/mountinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // The fifth field is the mount point
                    String[] list = line.split("\\s+");
                    if (4 < list.length) {
                        String mountPoint = list[4];
                        mountPoint = FileUtils.addTrailingSeparator(mountPoint);
                        mountPoints.add(mountPoint);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // A failure at the start leaves the list empty. If reading stops partway, the lines
            // already added stay, and the list is then treated as loaded.
            Logger.debug(TAG, "Unable to initialize mount data because of exception: " +
                    e.getMessage());
        }
    }

    public static boolean isSameMountPoint(File file, File anotherFile) {
        // With an empty list both files resolve to the separator, so the result is true.
        return getMountPoint(file).equals(getMountPoint(anotherFile));
    }

}
