/*
 * Returns the main thread's Looper, for handlers that must run on the UI thread.
 */
package app.thread;

import android.os.Looper;

public class Threads {

    public static Looper mainLooper() {
        return Looper.getMainLooper();
    }
}
