/*
 * Adapts a PauseResumeCallback to the LifecycleListener type by handing foreground and background
 * events straight to the wrapped target.
 */
package app.lifecycle;

import app.lifecycle.callback.PauseResumeCallback;

public class ForwardingListener extends LifecycleListener {

    private PauseResumeCallback target;

    /**
     * @param target everything pause/resume related will happen here
     */
    public ForwardingListener(PauseResumeCallback target) {
        this.target = target;
    }

    /**
     * Compares by identity, so only the very same callback instance matches; an equal but distinct
     * object does not.
     */
    public boolean wraps(PauseResumeCallback target) {
        return this.target == target;
    }

    @Override
    public void onAppForeground() {
        target.onAppForeground();
    }

    @Override
    public void onAppBackground() {
        target.onAppBackground();
    }

}
