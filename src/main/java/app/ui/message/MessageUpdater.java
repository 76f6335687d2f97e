/*
 * Contract for objects that redraw their status message on request.
 */
package app.ui.message;

public interface MessageUpdater {
    void update();
}
