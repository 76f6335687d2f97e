/*
 * Forwards cancel and show to another Notifier while holding this wrapper's lock, so calls made
 * through the same wrapper never run at the same time.
 */
package valnonix.apps.torrent.dm.notify;

import android.app.Notification;

public class NotifierWrapper implements Notifier {

    private Notifier delegate;

    public NotifierWrapper(Notifier delegate){
        super();
        this.delegate = delegate;
    }

    @Override
    public synchronized void cancel(int id) {
        delegate.cancel(id);
    }

    @Override
    public synchronized void show(int id, Notification notification) {
        delegate.show(id, notification);
    }
}
