package f.a.b.p0.applock.listener;

import app.lock.applock.keyboard.KeypadKey;

public interface LockEventListener {
    void onLockEvent(KeypadKey event);
}
