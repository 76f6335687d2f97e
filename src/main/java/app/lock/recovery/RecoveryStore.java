/*
 * Persists the recovery question index, its answer and a first-enable flag in a private
 * preferences file through PrefsStore. The question index is turned back into text with the
 * recoveryQuestions array resource.
 */
package app.lock.recovery;

import android.content.Context;

import app.shared.core.ArrayRes;
import app.prefs.PrefsStore;

public class RecoveryStore {

    private Context appContext;

    private PrefsStore prefStore;

    public RecoveryStore(Context context) {
        // Holds the application context rather than the passed Context, so a store built from an
        // Activity does not keep that Activity.
        appContext = context.getApplicationContext();
        prefStore = new PrefsStore(
                appContext.getSharedPreferences("pinLockDialogStateSettings", Context.MODE_PRIVATE)
        );
    }

    private String getQuestionText(int resId, int index) {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return appContext.getResources().getStringArray(resId)[index];
    }

    public String getRecoveryQuestion() {
        // The stored index is read with a string default
        int position = prefStore.getInt("pinLockSelectedRecoveryQuestion", "0");
        // When no question was saved, position 0 selects the first entry of the array.
        return getQuestionText(ArrayRes.recoveryQuestions, position);
    }

    public String getRecoveryAnswer() {
        return prefStore.getString("pinLockRecoveryQuestionAnswer", "");
    }

    public boolean wasFirstEnableDialogShown() {
        return prefStore.getBoolean("wasOnFirstEnableDialogShown", false);
    }

    public boolean hasRecoveryQuestion() {
        // True only after setup has saved a question index; the answer is not checked.
        return prefStore.contains("pinLockSelectedRecoveryQuestion");
    }

    public void setRecoveryAnswer(String answer) {
        prefStore.putString("pinLockRecoveryQuestionAnswer", answer);
    }

    public void setRecoveryQuestion(int questionIndex) {
        prefStore.putInt("pinLockSelectedRecoveryQuestion", questionIndex);
    }

    public void markFirstEnableDialogShown() {
        prefStore.putBoolean("wasOnFirstEnableDialogShown", true);
    }
}
