package f.a.b.p0.applock.listener;

import app.shared.core.pinlock.applock.keypad.KeypadKey;

public interface LockEventListener {
    void onLockEvent(KeypadKey event);
}
