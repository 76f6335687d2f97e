package valnonix.apps.torrent.dm.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import app.log.Logger;

/**
 * The first show starts a background loop that calls the callback every 1000 ms until the callback
 * returns false with no show since the previous call. A later show starts a fresh thread.
 */
public class NotificationUpdater implements Notifier, Runnable{

    private static final String LOG_TAG = NotificationUpdater.class.getSimpleName();

    private UpdateCallback callback;
    private NotificationManager notificationManager;
    private Handler handler;
    private boolean running;
    // Set by a show while the loop runs, so a loop whose callback just returned false updates
    // once more instead of stopping under a notification posted meanwhile.
    private boolean shownWhileRunning;

    public NotificationUpdater(NotificationManager notificationManager, UpdateCallback callback) {
        super();
        this.notificationManager = notificationManager;
        this.callback = callback;
        this.running = false;
    }

    private synchronized void startLoop() {
        // The flag keeps repeated show calls from creating a second looper thread while one is
        // running.
        if (!running){
            Logger.verbose(LOG_TAG, "Starting notification update loop");
            final HandlerThread handlerThread = new HandlerThread("TimeIntervalNotificationLooperThread", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            handler.post(this);
            running = true;
        } else {
            shownWhileRunning = true;
        }
    }


    private synchronized void stopLoop() {
        if (running){
            Logger.verbose(LOG_TAG, "Stopping notification update loop");
            // Pending posts of this runnable are dropped before the looper quits, so no update
            // runs after stop.
            handler.removeCallbacks(this);
            handler.getLooper().quit();
            running = false;
        }
    }

    @Override
    public void cancel(int id) {
        notificationManager.cancel(id);
    }

    @Override
    public void show(int id, Notification notification) {
        notificationManager.notify(id, notification);
        // Posting happens after the notification is shown, so the first callback already sees it
        // on screen.
        startLoop();
    }

    @Override
    public void run() {
        // The callback gets this updater, so it can show or cancel from inside the loop. A show
        // here does not start a second loop because running is still true.
        final boolean continueLoop = callback.update(this);
        synchronized (this) {
            if (continueLoop || shownWhileRunning){
                shownWhileRunning = false;
                handler.postDelayed(this, 1000);
            } else {
                stopLoop();
            }
        }
        Logger.warn(LOG_TAG, "PostedNotificationUpdateTask");
    }
}
