package app.launch;

import android.content.Context;

import app.lock.FolderCoder;
import app.prefs.AppPreferences;

import valnonix.apps.torrent.application.MyApplication;

/**
 * Each call builds a fresh FolderCoder over the download root. The no-op listener means no
 * progress is reported back.
 */
public class DownloadStarter {

    public static void startExternalDownload(Context context) {
        FolderCoder folderCoder = new FolderCoder(context, MyApplication.getInstance().getMediaScanner(),
                AppPreferences.getDownloadDirectoryRoot(), new FolderCoder.NoOpCoderListener());

        folderCoder.encryptFolder();
    }

    public static void stopExternalDownload(Context context) {
        FolderCoder folderCoder = new FolderCoder(context, MyApplication.getInstance().getMediaScanner(),
                AppPreferences.getDownloadDirectoryRoot(), new FolderCoder.NoOpCoderListener());

        folderCoder.decryptFolder();
    }
}
