/*
 * AlertDialog.Builder that registers one internal dismiss handler at construction and keeps it.
 * setOnDismissListener is overridden to only store the caller's listener, which the handler calls
 * last, after optionally hiding the soft keyboard.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.keyboard.KeyboardHelper;

public class DismissBuilder extends AlertDialog.Builder {
    private Activity activity;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Read when the dialog is dismissed, not when it is built, so a later change still takes
     * effect.
     */
    private boolean hideKeyboardOnDismiss = false;

    private class DismissHandler implements DialogInterface.OnDismissListener {
        private DismissHandler() {
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // When hideKeyboardOnDismiss is set, a dismiss hides the keyboard after a delay, before the
            // caller's listener runs.
            if (hideKeyboardOnDismiss) {
                new KeyboardHelper(activity).hideKeyboardDelayed(activity.getWindow().getDecorView());
            }
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }
    }

    public DismissBuilder(Activity activity) {
        super(activity);
        this.activity = activity;
        // The internal handler stays registered; callers' listeners are forwarded from it.
        super.setOnDismissListener(new DismissHandler());
    }

    @Override
    public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public AlertDialog.Builder setHideKeyboardOnDismiss(boolean value) {
        this.hideKeyboardOnDismiss = value;
        return this;
    }
}
