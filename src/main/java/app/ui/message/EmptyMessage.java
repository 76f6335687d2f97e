package app.ui.message;

/** Message updater that shows nothing. */
public class EmptyMessage implements MessageUpdater {
    /**
     * Leaves the container exactly as it is.
     */
    @Override
    public void update() {

    }
}
