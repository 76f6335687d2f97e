/*
 * Finds album directories on the device's storage roots and matches them against folders picked
 * through the document-tree picker. getDirectoryFile builds the album path straight from a given
 * root. findDirectoryFor first finds the internal root containing a path and builds the album path
 * from that root. recordStaleDirectories saves, in a private preferences file, the album
 * directories last modified before the app's first install. isOldDirectory consults that saved
 * set, and forgetMatchingDirectories removes entries after a successful migration.
 */
package app.migration;

import android.content.Context;
import android.content.pm.PackageManager;

import app.file.FileUtils;
import app.log.Logger;
import app.prefs.PrefsStore;
import app.storage.StorageManager;
import app.torrent.status.AlbumPaths;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valnonix.apps.torrent.application.MyApplication;

public class OldDirectoryDetector {

    public static final String logTag = "b";

    private static long getFirstInstallTime()
    {
        try
        {
            return MyApplication.getInstance().getPackageManager().getPackageInfo(MyApplication.getInstance().getPackageName(), 0).firstInstallTime;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.debug(logTag, "Can't retrieve info about own package");
            // Returning 0 makes isStaleDirectory false for any directory with a non-negative
            // lastModified, so nothing is then recorded as stale.
            return 0;
        }
    }

    private static File getDirectoryFile(String storagePath)
    {
        String oldFolderPath = AlbumPaths.getAlbumPath(storagePath);
        return new File(oldFolderPath);
    }

    /**
     * Only internal paths are searched, and the first root for which FileUtils.isChildOf(root,
     * target) holds wins; a path under no internal root gives null.
     */
    public static File findDirectoryFor(String targetPath)
    {
        for (String storageRoot : StorageManager.getInstance().getInternalPaths())
        {
            boolean matchesDirectory = FileUtils.isChildOf(new File(storageRoot), new File(targetPath));
            if (matchesDirectory)
            {
                String albumPath = AlbumPaths.getAlbumPath(storageRoot);
                return new File(albumPath);
            }
        }
        return null;
    }

    private static boolean checkForOldDirectory(List<String> storageRoots)
    {
        for (String storageRoot : storageRoots)
        {
            if (isOldDirectory(storageRoot))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * All three must hold: an internal root contains storagePath, the album directory under that
     * root exists, and its absolute path is in the set saved by recordStaleDirectories.
     */
    public static boolean isOldDirectory(String storagePath)
    {
        File directoryFile = findDirectoryFor(storagePath);
        return directoryFile != null && directoryFile.isDirectory() && DetectorState.containsDirectory(directoryFile.getAbsolutePath());
    }

    private static boolean checkForDirectory(List<String> storageRoots)
    {
        for (String storageRoot : storageRoots)
        {
            if (hasDirectoryAt(storageRoot))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isOldDirectory, this builds the album path directly from storagePath and only checks
     * that it exists as a directory.
     */
    public static boolean hasDirectoryAt(String storagePath)
    {
        File directoryFile = getDirectoryFile(storagePath);
        return directoryFile.isDirectory();
    }

    public static boolean matchesAnyDirectory(androidx.documentfile.provider.DocumentFile documentFile)
    {
        return matchesAnyCurrentDirectory(documentFile) || matchesAnyOldDirectory(documentFile);
    }

    public static boolean matchesDirectoryPath(androidx.documentfile.provider.DocumentFile documentFile, String storagePath)
    {
        return matchesCurrentDirectory(documentFile, storagePath) || matchesOldDirectory(documentFile, storagePath);
    }

    /**
     * A directory counts as stale when its last modification is earlier than the app's first
     * install time, both in milliseconds since the epoch.
     */
    private static boolean isStaleDirectory(File directoryFile)
    {
        return directoryFile != null && directoryFile.isDirectory() && directoryFile.lastModified() < OldDirectoryDetector.getFirstInstallTime();
    }

    public static boolean hasDirectory()
    {
        return checkForDirectory(StorageManager.getInstance().getStorageRoots());
    }

    public static boolean hasOldDirectory()
    {
        return checkForOldDirectory(StorageManager.getInstance().getStorageRoots());
    }

    /**
     * Either a recorded old directory or any existing album directory on some storage root makes
     * this true.
     */
    public static boolean hasAnyDirectory()
    {
        return hasOldDirectory() || hasDirectory();
    }

    public static boolean matchesOldDirectory(androidx.documentfile.provider.DocumentFile documentFile, String storagePath)
    {
        File directoryFile = getDirectoryFile(storagePath);
        return matchesDocument(documentFile, directoryFile);
    }

    private static boolean matchesOldDirectory(androidx.documentfile.provider.DocumentFile documentFile, List<String> storageRoots)
    {
        for (String storageRoot : storageRoots)
        {
            if (matchesOldDirectory(documentFile, storageRoot))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesAnyOldDirectory(androidx.documentfile.provider.DocumentFile documentFile)
    {
        return matchesOldDirectory(documentFile, StorageManager.getInstance().getStorageRoots());
    }

    /**
     * Compares exact strings against each root's album path, so a trailing slash or an equivalent
     * but differently written path does not match.
     */
    public static boolean isOldDirectoryPath(String path)
    {
        List<String> storageRoots = StorageManager.getInstance().getStorageRoots();
        for (String storageRoot : storageRoots)
        {
            if (path.equals(OldDirectoryDetector.getDirectoryFile(storageRoot).getAbsolutePath()))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesAnyCurrentDirectory(androidx.documentfile.provider.DocumentFile documentFile)
    {
        return matchesCurrentDirectory(documentFile, StorageManager.getInstance().getStorageRoots());
    }

    public static boolean matchesCurrentDirectory(androidx.documentfile.provider.DocumentFile documentFile, String storagePath)
    {
        File directoryFile = findDirectoryFor(storagePath);
        return matchesDocument(documentFile, directoryFile);
    }

    private static boolean matchesCurrentDirectory(androidx.documentfile.provider.DocumentFile documentFile, List<String> storageRoots)
    {
        for (String storageRoot : storageRoots)
        {
            if (matchesCurrentDirectory(documentFile, storageRoot))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the storage root holding storagePath first, then accepts either lookup of the album
     * directory for that root.
     */
    public static boolean matchesStorageDirectory(androidx.documentfile.provider.DocumentFile documentFile, String storagePath)
    {
        return matchesDirectoryPath(documentFile, StorageManager.getInstance().getRootFor(storagePath));
    }

    public static boolean matchesFilePath(androidx.documentfile.provider.DocumentFile documentFile, String path)
    {
        return matchesDocument(documentFile, new File(path));
    }

    private static boolean matchesDocument(androidx.documentfile.provider.DocumentFile documentFile, File directoryFile)
    {
        // The full path is never compared. The directory's lastModified must equal
        // documentFile.lastModified() exactly, and its name must equal documentFile.getName().
        return  documentFile.isDirectory()
                && directoryFile != null
                && directoryFile.isDirectory()
                && directoryFile.lastModified() == documentFile.lastModified()
                && directoryFile.getName().equals(documentFile.getName());
    }

    /**
     * Each root goes through findDirectoryFor, so roots outside the internal paths add nothing.
     * The resulting set, possibly empty, is saved under the key that containsDirectory reads.
     */
    public static void recordStaleDirectories()
    {
        Set<String> foundOldDirectories = new HashSet<>();
        List<String> storageRoots = StorageManager.getInstance().getStorageRoots();
        for (String storageRoot : storageRoots)
        {
            File directoryFile = findDirectoryFor(storageRoot);
            if (isStaleDirectory(directoryFile))
            {
                foundOldDirectories.add(directoryFile.getAbsolutePath());
            }
        }
        DetectorState.saveDirectories(foundOldDirectories);
    }

    public static void forgetMatchingDirectories(androidx.documentfile.provider.DocumentFile documentFile)
    {
        List<String> storageRoots = StorageManager.getInstance().getStorageRoots();
        for (String storageRoot : storageRoots)
        {
            File directoryFile = findDirectoryFor(storageRoot);
            // Every root whose album directory matches the picked folder has its entry removed;
            // roots that do not match keep theirs.
            if (directoryFile != null && matchesDocument(documentFile, directoryFile))
            {
                DetectorState.removeDirectory(directoryFile.getAbsolutePath());
            }
        }
    }

    private static class DetectorState {

        /**
         * A new PrefsStore is made on each call over the same preferences file, so nothing is
         * cached here between calls.
         */
        private static PrefsStore getPreferences()
        {
            return new PrefsStore(MyApplication.getInstance()
                    .getSharedPreferences("oldPublicDownloadDirectoryDetectorStateSettings", Context.MODE_PRIVATE));
        }

        private static Set<String> getFoundDirectories()
        {
            final Set<String> defaultFoundDirectories = new HashSet<>();
            return getPreferences().getStringSet("foundOldInstallDirectories", defaultFoundDirectories);
        }

        public static void removeDirectory(String foundDirectoryPath)
        {
            Set<String> foundDirectories = getFoundDirectories();
            // The set is written back only when the path was actually present.
            boolean modified = foundDirectories.remove(foundDirectoryPath);
            if (modified)
            {
                saveDirectories(foundDirectories);
            }
        }

        public static boolean containsDirectory(String foundDirectoryPath)
        {
            Set<String> foundDirectories = getFoundDirectories();
            return foundDirectories.contains(foundDirectoryPath);
        }

        public static void saveDirectories(Set<String> directories)
        {
            getPreferences().putStringSet("foundOldInstallDirectories", directories);
        }
    }
}
