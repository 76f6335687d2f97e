/*
 * Holds a single PinStore shared by the whole process, stored in a static field. init closes any
 * earlier store before it opens the one from AppLockManager. dispose closes and drops the store,
 * and after that isActive is false and getStore returns null.
 */
package app.lock;

import android.app.Application;

import app.core.ActivityTracker;
import app.lock.applock.AppLockManager;

public class PinLockManager {

    private static PinLockManager instance;
    private static PinStore delegate;

    /**
     * The instance is created lazily on the first call.
     */
    public static PinLockManager getInstance() {
        if (instance == null)
            instance = new PinLockManager();

        return instance;
    }

    public void dispose() {
        if (delegate != null)
            delegate.close();
        delegate = null;
    }

    /**
     * This can be called again: each call closes the store that is open now before it replaces it.
     */
    public void init(Application app, Class<?> lockActivityClass, ActivityTracker activityTracker) {
        if (delegate != null) {
            delegate.close();
        }
        delegate = AppLockManager.getInstance(app, lockActivityClass, activityTracker);
        delegate.open();
    }

    public PinStore getStore() {
        return delegate;
    }

    public boolean isActive() {
        return delegate != null;
    }

}
