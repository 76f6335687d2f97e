/*
 * Tracks a fragment-style lifecycle as an integer step and throws IllegalStateException when a
 * callback arrives in the wrong step. The accepted path is onAttach, onCreate, onStart, any number
 * of onResume and onPause pairs, then onStop, which returns to created so onStart may run again.
 * onDestroy is accepted from any step but destroyed. The attached Context is kept for getContext
 * and getActivity, and the other callbacks are empty hooks for subclasses.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

public abstract class BaseLifecycleDelegate implements LifecycleDelegate {
    private Context context;

    // Lifecycle step reached, from 0 (new) to 5 (destroyed).
    private int state;

    public BaseLifecycleDelegate() {
        this.state = 0;
    }

    @Override
    public void onAttach(Context context) {
        if (!isInitialized()) {
            // Only a fresh delegate in step 0 may attach, so a second attach or an attach after
            // destroy throws.
            throw new IllegalStateException("onAttach() called in wrong state: " + this.state);
        }
        this.state = 1;
        this.context = context;
    }

    @Override
    public void onCreate() {
        if (!isAttached()) {
            throw new IllegalStateException("onCreate() called in wrong state: " + this.state);
        }
        this.state = 2;
    }

    @Override
    public void onStart() {
        if (!isCreated()) {
            throw new IllegalStateException("onStart() called in wrong state: " + this.state);
        }
        this.state = 3;
    }

    /**
     * isStarted() is true in state 3, which is reached after onStart or onPause. Both resume and
     * stop require it.
     */
    @Override
    public void onResume() {
        if (!isStarted()) {
            throw new IllegalStateException("onResume() called in wrong state: " + this.state);
        }
        this.state = 4;
    }

    @Override
    public void onPause() {
        if (!isResumed()) {
            throw new IllegalStateException("onPause() called in wrong state: " + this.state);
        }
        this.state = 3;
    }

    @Override
    public void onStop() {
        if (!isStarted()) {
            throw new IllegalStateException("onStop() called in wrong state: " + this.state);
        }
        // Dropping back to 2 rather than to a separate stopped step is what lets onStart pass its
        // isCreated check again.
        this.state = 2;
    }

    @Override
    public void onDestroy() {
        // Steps 0 to 4 are all accepted, so destroy may skip pause and stop; once at 5 no method
        // moves the state again.
        if (isDestroyed()) {
            throw new IllegalStateException("onDestroy() called in wrong state: " + this.state);
        }
        this.state = 5;
    }

    public Activity getActivity() {
        // A null context also fails instanceof, so this returns null both before onAttach and for
        // a non-Activity context.
        if (this.context instanceof Activity) {
            return (Activity) this.context;
        }
        return null;
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isAttached() {
        return this.state == 1;
    }

    public boolean isCreated() {
        return this.state == 2;
    }

    public boolean isStarted() {
        return this.state == 3;
    }

    public boolean isResumed() {
        return this.state == 4;
    }

    public boolean isDestroyed() {
        return this.state == 5;
    }

    public boolean isInitialized() {
        return this.state == 0;
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
