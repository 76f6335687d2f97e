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

    private void postHideKeyboard(View focus_view) {
        hideKeyboard(focus_view);
    }

    private void showKeyboard(View childView) {
        inputMethodManager.showSoftInput(childView, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View focus_view) {
        // The window token lets this work from any view in the window, not only the focused one.
        inputMethodManager.hideSoftInputFromWindow(focus_view.getApplicationWindowToken(), 2);
    }

    public void hideKeyboardDelayed(final View focus_view) {
        // Posts to the main looper, so this may be called from any thread. The hide runs 100 ms
        // later, after the current message.
        new Handler(Threads.mainLooper()).postDelayed(() -> postHideKeyboard(focus_view), 100);
    }

    public void showKeyboardDelayed(View childView) {
        new Handler(Threads.mainLooper()).postDelayed(() -> showKeyboard(childView), 100);
    }
}
