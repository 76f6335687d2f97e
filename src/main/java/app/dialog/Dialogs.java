/*
 * Static builders for AlertDialogs that return created but unshown dialogs, so callers call show()
 * themselves. Resource-id variants resolve their strings with context.getString and funnel into
 * buildTextDialog or buildDialog, where -1 as an icon or title id means none. buildCallbackDialog
 * maps dismissal and OK onto a DialogCallbacks, and buildCheckboxDialog reports the checkbox state
 * on dismissal through CheckedListener.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.core.AppStrings;
import app.core.LayoutRes;
import app.core.ResIds;

public class Dialogs {

    /**
     * Gets the checkbox state once, when the checkbox dialog is dismissed.
     */
    public interface CheckedListener {
        void onChecked(boolean checked);
    }

    /**
     * Default callbacks for buildAlertWithTitle, so its dismiss and OK handlers have something to
     * call.
     */
    public static class NoOpDialogCallbacks implements DialogCallbacks {
        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm() {
        }

        @Override
        public void onDismissed() {
        }

        @Override
        public void onNeutral() {
        }
    }

    /**
     * Passes -1 so no icon is set.
     */
    public static void applyTitle(AlertDialog.Builder builder, String title) {
        applyTitleAndIcon(builder, title, -1);
    }

    public static void applyTitleResAndIcon(AlertDialog.Builder builder, int titleRes, int iconRes) {
        // A -1 title id skips title and icon alike, which yields a dialog with only a message and
        // its buttons.
        if (titleRes != -1) {
            applyTitleAndIcon(builder, builder.getContext().getString(titleRes), iconRes);
        }
    }

    // The icon is only applied together with a title.
    public static void applyTitleAndIcon(AlertDialog.Builder builder, String title, int iconRes) {
        if (title != null) {
            builder.setTitle(title);
            if (iconRes != -1) {
                builder.setIcon(iconRes);
            }
        }
    }

    /**
     * Takes already resolved strings; a null title leaves the dialog untitled.
     */
    public static AlertDialog buildTextDialog(Context context, int iconRes, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        applyTitleAndIcon(builder, title, iconRes);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        return builder.create();
    }

    /**
     * The button still closes the dialog, since AlertDialog dismisses after its buttons' listeners
     * run.
     */
    public static class NoOpClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Single positive button, no negative one; titleRes may be -1, but messageRes and buttonRes go
     * straight to getString.
     */
    public static AlertDialog buildDialog(Context context, int iconRes, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        applyTitleResAndIcon(builder, titleRes, iconRes);
        builder.setMessage(context.getString(messageRes));
        builder.setPositiveButton(context.getString(buttonRes), listener);
        return builder.create();
    }

    public static AlertDialog buildInfoDialog(Context context, int messageRes) {
        return buildDialog(context, -1, AppStrings.infoTitle, messageRes, AppStrings.ok, new NoOpClickListener());
    }

    /**
     * The negative button only closes the dialog.
     */
    public static AlertDialog buildTwoButtonDialog(Context context, int iconRes, int titleRes, int messageRes, int positiveRes, int negativeRes, DialogInterface.OnClickListener positiveListener) {
        return buildTwoButtonDialogWithListeners(context, iconRes, titleRes, messageRes, positiveRes, negativeRes, positiveListener, new NoOpClickListener());
    }

    public static AlertDialog buildTwoButtonDialogWithListeners(Context context, int iconRes, int titleRes, int messageRes, int positiveRes, int negativeRes, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Unlike buildDialog, titleRes here goes straight to getString with no -1 check, so it
        // must name a real string; iconRes may still be -1.
        return buildTextDialog(context, iconRes, context.getString(titleRes), context.getString(messageRes), context.getString(positiveRes), context.getString(negativeRes), positiveListener, negativeListener);
    }

    /**
     * Titled with AppStrings.alertTitle and backed by no-op callbacks.
     */
    public static AlertDialog buildAlert(Context context, int messageRes) {
        return buildAlertWithTitle(context, AppStrings.alertTitle, messageRes);
    }

    public interface DialogCallbacks {
        void onCancel();

        void onConfirm();

        void onDismissed();

        void onNeutral();
    }

    public static AlertDialog buildOkDialog(Context context, int messageRes) {
        // Both icon and title ids are -1, so only the message and an OK button appear.
        return buildDialog(context, -1, -1, messageRes, AppStrings.ok, new NoOpClickListener());
    }

    public static AlertDialog buildAlertWithTitle(Context context, int titleRes, int messageRes) {
        return buildCallbackDialog(context, titleRes, messageRes, new NoOpDialogCallbacks());
    }

    public static AlertDialog buildCallbackDialog(Context context, int titleRes, int messageRes, DialogCallbacks dialogCallbacks) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // titleRes goes to getString unchecked, so -1 is not accepted here.
        applyTitle(builder, context.getString(titleRes));
        builder.setMessage(messageRes);
        // AlertDialog dismisses after OK as well, so pressing OK calls onConfirm first and then
        // onCancel; a back press calls only onCancel.
        builder.setOnDismissListener(dialog -> dialogCallbacks.onCancel() );
        // Only onCancel, through the lambda given to setOnDismissListener, and onConfirm, through OK, are reached
        // here. onDismissed and onNeutral are never called.
        builder.setPositiveButton(AppStrings.ok, (dialog, which) -> dialogCallbacks.onConfirm() );
        return builder.create();
    }

    /**
     * A null message keeps the layout's own text. A null positive or negative text leaves out that
     * button. checkedListener receives the checkbox state through the lambda given to setOnDismissListener.
     */
    public static AlertDialog buildCheckboxDialog(Context context, int iconRes, String title, String message, String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, CheckedListener checkedListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated without a parent; the builder's setView attaches it.
        View view = LayoutInflater.from(context).inflate(LayoutRes.checkboxDialog, null);
        if (message != null) {
            ((TextView) view.findViewById(ResIds.checkboxMessage)).setText(message);
        }
        final CheckBox checkBox = view.findViewById(ResIds.checkbox);
        // Tapping the whole row toggles the checkbox.
        view.findViewById(ResIds.checkboxRow).setOnClickListener(rowView -> checkBox.setChecked(!checkBox.isChecked()) );
        applyTitleAndIcon(builder, title, iconRes);
        builder.setView(view);
        // Fires on every dismissal, whichever button or back press closed the dialog, and after
        // the clicked button's listener.
        builder.setOnDismissListener(dialogInterface -> checkedListener.onChecked(checkBox.isChecked()) );
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
