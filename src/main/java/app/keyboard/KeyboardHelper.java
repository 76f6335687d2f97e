/*
 * Shows and hides the soft keyboard through the InputMethodManager fetched once in the
 * constructor. The delayed variants post the request to the main looper, so it runs on the main
 * thread 100 ms later instead of at once.
 */
package app.keyboard;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.thread.Threads;

public class KeyboardHelper {

    private InputMethodManager inputMethodManager;

    public KeyboardHelper(Context context) {
        // keyboard manager
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void postHideKeyboard(View view) {
        hideKeyboard(view);
    }

    private void showKeyboard(View view) {
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View view) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was first shown with SHOW_FORCED; the
        // window token is taken from the given view.
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void hideKeyboardDelayed(final View view) {
        // Each call creates its own Handler, and nothing cancels a pending post, so every call
        // made runs its hide.
        new Handler(Threads.mainLooper()).postDelayed(() -> postHideKeyboard(view), 100);
    }

    public void showKeyboardDelayed(View view) {
        new Handler(Threads.mainLooper()).postDelayed(() -> showKeyboard(view), 100);
    }
}
