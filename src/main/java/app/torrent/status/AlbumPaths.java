/*
 * Builds absolute paths to the album folder, whose name comes from a localized string resource,
 * under either a given root or the StorageManager root. getDefaultPath gives the same result as
 * getAlbumPath of that root.
 */
package app.torrent.status;

import java.io.File;

import app.storage.StorageManager;

import valnonix.apps.torrent.R;

public class AlbumPaths {

    public static String getAlbumPath(String rootDirectoryPath) {
        return new File(rootDirectoryPath, getDefaultAlbumName()).getAbsolutePath();
    }

    public static String getDefaultAlbumName() {
        return valnonix.apps.torrent.application.MyApplication.getInstance().getString(R.string.applicationDefaultAlbumName);
    }

    public static String getDefaultPath() {
        String rootDirectory = StorageManager.getInstance().getRootPath();
        return new File(rootDirectory, getDefaultAlbumName()).getAbsolutePath();
    }
}
