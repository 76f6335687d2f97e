/*
 * Posts and removes notifications by id, with a callback that reports whether periodic updates
 * should continue.
 */
package valnonix.apps.torrent.dm.notify;

import android.app.Notification;

public interface Notifier {

    public static interface UpdateCallback{

        public boolean update(Notifier notifier);

    }

    public void cancel(int id);

    public void show(int id, Notification notification);
}
