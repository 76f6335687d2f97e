/*
 * Builds the dialogs for the PIN recovery question. The verify dialog shows the stored question,
 * compares the typed answer with the stored answer and calls Callback on a match. The setup dialog
 * saves the chosen question index and answer. A one-time info dialog is also shown on the first
 * enable. Both answer dialogs set a no-op positive button, then replace its click handler once
 * shown, so validation decides whether the dialog closes.
 */
package app.lock.recovery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.core.AppStrings;
import app.shared.core.ArrayRes;
import app.core.LayoutRes;
import app.core.ResIds;
import app.dialog.Dialogs;
import app.dialog.DismissBuilder;
import app.input.InputLayouts;

public class RecoveryDialogs {

    /**
     * The question text is read once when the dialog is built, but the stored answer is read on
     * each click.
     */
    public static AlertDialog createVerifyAnswerDialog(Activity activity, Callback callback) {
        DismissBuilder dialogBuilder = new DismissBuilder(activity);
        RecoveryStore recoveryStore = new RecoveryStore(activity);
        View view = LayoutInflater.from(activity).inflate(LayoutRes.verifyRecoveryDialog, null);
        TextInputLayout layout = view.findViewById(ResIds.answerInputLayout);
        EditText editText = view.findViewById(ResIds.answerInput);
        TextView question = view.findViewById(ResIds.recoveryQuestionText);
        question.setText(recoveryStore.getRecoveryQuestion());
        dialogBuilder.setTitle(AppStrings.verifyRecoveryTitle);
        dialogBuilder.setHideKeyboardOnDismiss(true);
        dialogBuilder.setView(view);
        // The positive button must be declared here so that getButton finds it in the show
        // listener; its click handler is swapped out there.
        dialogBuilder.setPositiveButton(AppStrings.verifyRecoveryPositive, new Dialogs.NoOpClickListener());
        dialogBuilder.setNegativeButton(AppStrings.verifyRecoveryNegative, new Dialogs.NoOpClickListener());
        AlertDialog dialog = dialogBuilder.create();
        // The positive button is rebound so the dialog stays open on invalid input
        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(
                    v -> {
                        String answer = InputLayouts.getTextOrShowError(activity, editText, layout, AppStrings.verifyRecoveryEmptyAnswer);
                        // A null answer means the input was rejected; returning leaves the dialog
                        // open.
                        if (answer == null) {
                            return;
                        }
                        String storedAnswer = recoveryStore.getRecoveryAnswer();
                        // The comparison is exact and case-sensitive; no trimming or normalising
                        // is done here.
                        if (!storedAnswer.equals(answer)) {
                            layout.setError(activity.getString(AppStrings.verifyRecoveryWrongAnswer));
                            return;
                        }
                        // The callback runs before dismiss, so it still sees the dialog as
                        // showing.
                        callback.onVerified();
                        dialogInterface.dismiss();
                    }
            );
        });
        return dialog;
    }

    public static AlertDialog createSetupDialog(Activity activity) {
        DismissBuilder dialogBuilder = new DismissBuilder(activity);
        View view = LayoutInflater.from(activity).inflate(LayoutRes.setupRecoveryDialog, null);
        TextInputLayout layout = view.findViewById(ResIds.answerInputLayout);
        EditText editText = view.findViewById(ResIds.answerInput);
        // The spinner uses the same array resource that RecoveryStore indexes, so a saved position
        // maps back to the same question text; reordering that array changes which question a
        // saved index names.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, ArrayRes.recoveryQuestions, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = view.findViewById(ResIds.recoveryQuestionSpinner);
        spinner.setAdapter(adapter);
        dialogBuilder.setTitle(AppStrings.setupRecoveryTitle);
        dialogBuilder.setHideKeyboardOnDismiss(true);
        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton(AppStrings.setupRecoveryPositive, new Dialogs.NoOpClickListener());
        dialogBuilder.setNegativeButton(AppStrings.setupRecoveryNegative, new Dialogs.NoOpClickListener());
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(
                    v -> {
                        String answer = InputLayouts.getTextOrShowError(activity, editText, layout, AppStrings.setupRecoveryEmptyAnswer);
                        if (answer == null) {
                            return;
                        }
                        RecoveryStore recoveryStore = new RecoveryStore(activity);
                        // The position is saved, not the text, and it is written before the
                        // answer.
                        recoveryStore.setRecoveryQuestion(spinner.getSelectedItemPosition());
                        recoveryStore.setRecoveryAnswer(answer);
                        dialogInterface.dismiss();
                    }
            );
        });
        return dialog;
    }

    public static void showFirstEnableDialog(Context context) {
        RecoveryStore recoveryStore = new RecoveryStore(context);
        if (recoveryStore.wasFirstEnableDialogShown()) {
            return;
        }
        // The flag is written before the dialog is shown, so the info appears at most once even if
        // it is dismissed at once.
        recoveryStore.markFirstEnableDialogShown();
        Dialogs.buildInfoDialog(context, AppStrings.firstEnableInfo).show();
    }

    /**
     * Invoked only after the typed answer matches the stored answer, just before the verify dialog
     * closes.
     */
    public interface Callback {
        void onVerified();
    }
}
