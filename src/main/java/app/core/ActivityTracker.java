/*
 * Reports activity lifecycle events and whole-app foreground and background changes to a list of
 * listeners. The static register call creates one shared LifecycleCallbacks and hooks it into the
 * Application; every instance method then delegates to that shared object, so register must run
 * before any listener is added or removed. LifecycleCallbacks forwards each platform lifecycle
 * event to every listener in insertion order. It also counts started activities to detect the
 * first start (foreground) and the last stop (background).
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.lifecycle.callback.ActivityLifecycleListener;
import app.lifecycle.callback.PauseResumeCallback;
import app.lifecycle.ActivityCallbacksAdapter;
import app.lifecycle.ForwardingListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {

    /**
     * Shared by all ActivityTracker instances and stays null until register runs, so the instance
     * methods below depend on register having been called first.
     */
    private static LifecycleCallbacks callbacks;

    /**
     * Only the first call registers callbacks; later calls, even with a different Application,
     * change nothing.
     */
    public static void register(Application application) {
        if (callbacks == null) {
            callbacks = new LifecycleCallbacks();
            application.registerActivityLifecycleCallbacks(callbacks);
        }
    }

    public void addListener(ActivityLifecycleListener listener) {
        callbacks.addListener(listener);
    }

    /**
     * The callback is stored inside a ForwardingListener wrapper, and a callback that is already
     * wrapped in the list is not added again.
     */
    public void addPauseResumeCallback(PauseResumeCallback pauseResumeCallback) {
        callbacks.addListenerIfAbsent(pauseResumeCallback);
    }

    public void removeListener(ActivityLifecycleListener listener) {
        callbacks.removeListener(listener);
    }

    private static class LifecycleCallbacks extends ActivityCallbacksAdapter {

        /**
         * Listeners are notified in the order they were added; addListener and addListenerIfAbsent
         * keep each entry to one occurrence.
         */
        private List<ActivityLifecycleListener> listeners = new ArrayList<>();

        // Number of activities currently started
        private int startedCount = 0;

        /**
         * Linear search that matches only ForwardingListener entries wrapping the given callback;
         * plain listeners are never matched, and null means no wrapper exists yet.
         */
        private ActivityLifecycleListener findListener(PauseResumeCallback pauseResumeCallback) {
            for (ActivityLifecycleListener listener : listeners) {
                if (listener instanceof ForwardingListener) {
                    ForwardingListener forwardingListener = (ForwardingListener) listener;
                    if (forwardingListener.wraps(pauseResumeCallback)) {
                        return listener;
                    }
                }
            }
            return null;
        }

        private void notifyEnteredBackground() {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onAppBackground();
            }
        }

        private void notifyEnteredForeground() {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onAppForeground();
            }
        }

        /**
         * Duplicates are judged by equals, so registering the same listener twice leaves a single
         * entry and a single notification per event.
         */
        public void addListener(ActivityLifecycleListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void addListenerIfAbsent(PauseResumeCallback callback) {
            ActivityLifecycleListener listener = findListener(callback);
            if (listener == null) {
                listeners.add(new ForwardingListener(callback));
            }
        }

        public void removeListener(ActivityLifecycleListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityCreated(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityDestroyed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Listeners get onActivityStarted before any foreground notification, so a listener
            // already knows which activity is coming to the front when onAppForeground arrives.
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityStarted(activity);
            }
            startedCount++;
            // Only the 0 to 1 transition counts as entering the foreground; when switching from
            // activity A to B, B starts (count 2) before A stops (count 1), so no
            // background/foreground pair is sent.
            if (startedCount == 1) {
                notifyEnteredForeground();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (ActivityLifecycleListener listener : listeners) {
                listener.onActivityStopped(activity);
            }
            startedCount--;
            // Reaching 0 means no started activity remains, e.g. after Home is pressed from the
            // only visible activity, and this is the only point that reports the background.
            if (startedCount == 0) {
                notifyEnteredBackground();
            }
        }
    }


}
