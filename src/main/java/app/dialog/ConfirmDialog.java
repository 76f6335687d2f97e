/*
 * Shows a two-button confirmation with fixed title and button texts and a message that defaults to
 * AppStrings.confirmMessage; only the positive button reaches the given listener, the negative one
 * just closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

import app.core.AppStrings;

public class ConfirmDialog {
    private Context context;
    private DialogInterface.OnClickListener listener;
    private int messageRes;

    public ConfirmDialog(Context context, DialogInterface.OnClickListener listener) {
        this(context, AppStrings.confirmMessage, listener);
    }

    public void show() {
        // The -1 icon id means no icon is set.
        Dialogs.buildTwoButtonDialog(this.context, -1, AppStrings.confirmTitle, this.messageRes, AppStrings.confirmPositive, AppStrings.confirmNegative, this.listener).show();
    }

    public ConfirmDialog(Context context, int messageRes, DialogInterface.OnClickListener listener) {
        this.context = context;
        this.messageRes = messageRes;
        this.listener = listener;
    }
}
