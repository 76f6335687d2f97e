package app.core;

import android.app.Application;

import app.log.Logger;
import app.storage.temp.TempFileCleaner;

/**
 * Sets up logging and the application holders, then deletes temp files
 * on a background thread.
 */
public class SdkBootstrap {

    public static void init(Application app, String logPrefix) {
        Logger.setPrefix(logPrefix);
        AppContextHolder.init(app);
        ActivityTracker.register(app);
        // The cleanup thread is not joined, so init returns while temp files may still exist.
        new Thread(TempFileCleaner::deleteTempFiles).start();
    }
}
