/*
 * Hides or reveals the download root folder through FolderCoder. Each call uses the application's
 * media scanner and the root path from AppPreferences.
 */
package app.launch;

import android.content.Context;

import app.lock.FolderCoder;
import app.prefs.AppPreferences;

import valnonix.apps.torrent.application.MyApplication;

/**
 * Each call builds a fresh FolderCoder over the download root. The no-op listener means no
 * progress is reported back.
 */
public class DownloadFolderCoder {

    public static void revealDownloadFolder(Context context) {
        // MyApplication.getInstance must already return the application. The root is read again on
        // each call, so a changed download root is used the next time.
        FolderCoder folderCoder = new FolderCoder(context, MyApplication.getInstance().getMediaScanner(),
                AppPreferences.getDownloadDirectoryRoot(), new FolderCoder.NoOpCoderListener());

        folderCoder.revealFolder();
    }

    public static void hideDownloadFolder(Context context) {
        FolderCoder folderCoder = new FolderCoder(context, MyApplication.getInstance().getMediaScanner(),
                AppPreferences.getDownloadDirectoryRoot(), new FolderCoder.NoOpCoderListener());

        folderCoder.hideFolder();
    }
}
