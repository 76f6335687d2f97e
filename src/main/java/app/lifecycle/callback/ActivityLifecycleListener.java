/*
 * Adds per-activity lifecycle events to the app-wide foreground and background events inherited
 * from PauseResumeCallback.
 */
package app.lifecycle.callback;

import android.app.Activity;

/**
 * To get {@link Activity}'s lifecycle events
 */
public interface ActivityLifecycleListener extends PauseResumeCallback {

    /**
     * Unlike the platform callback, no saved-state bundle is passed.
     */
    void onActivityCreated(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityDestroyed(Activity activity);

}
