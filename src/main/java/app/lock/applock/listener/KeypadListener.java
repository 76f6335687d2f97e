/*
 * KeyboardView calls this with the key behind each button the user presses.
 */
package app.lock.applock.listener;

import app.lock.applock.keyboard.KeypadKey;

public interface KeypadListener {
    void onKeyClicked(KeypadKey key);
}
