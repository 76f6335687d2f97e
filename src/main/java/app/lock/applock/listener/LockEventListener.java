package app.lock.applock.listener;

import app.lock.applock.keyboard.KeypadKey;

public interface LockEventListener {
    void onLockEvent(KeypadKey event);
}
