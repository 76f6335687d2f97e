/*
 * Implements every activity lifecycle callback with an empty body, so a subclass overrides only
 * the events it cares about and ignores the rest.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Empty implementation of {@link Application.ActivityLifecycleCallbacks} to override specific method only when
 * needed.
 */
public class ActivityCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override public void onActivityStarted(Activity activity) { }

    @Override public void onActivityResumed(Activity activity) { }

    @Override public void onActivityPaused(Activity activity) { }

    @Override public void onActivityStopped(Activity activity) { }

    /**
     * Nothing is written to outState here, so an unmodified adapter saves no extra state.
     */
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override public void onActivityDestroyed(Activity activity) { }

}
