/*
 * A base class for activity lifecycle listeners. Every ActivityLifecycleListener callback is a
 * no-op here, so a subclass compiles even if it overrides none, and events it does not override
 * are ignored.
 */
package app.lifecycle;

import android.app.Activity;

import app.lifecycle.callback.ActivityLifecycleListener;

/**
 * Empty implementation of {@link ActivityLifecycleListener}, so subclasses override only the
 * events they need.
 */
public abstract class LifecycleListener implements ActivityLifecycleListener {

    @Override public void onActivityCreated(Activity activity) { }

    @Override public void onActivityStarted(Activity activity) { }

    @Override public void onActivityResumed(Activity activity) { }

    @Override public void onActivityPaused(Activity activity) { }

    @Override public void onActivityStopped(Activity activity) { }

    @Override public void onActivityDestroyed(Activity activity) { }

}
