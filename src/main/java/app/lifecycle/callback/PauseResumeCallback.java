/*
 * Receives app-wide transitions between foreground and background.
 */
package app.lifecycle.callback;

public interface PauseResumeCallback {

    void onAppForeground();

    void onAppBackground();

}
