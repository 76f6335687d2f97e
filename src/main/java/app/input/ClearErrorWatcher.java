/*
 * Removes the error from a TextInputLayout whenever its text is edited; of the three TextWatcher
 * callbacks, only onTextChanged does anything.
 */
package app.input;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public class ClearErrorWatcher implements TextWatcher {

    private TextInputLayout layout;

    public ClearErrorWatcher(TextInputLayout textInputLayout) {
        this.layout = textInputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every keystroke, so an error set earlier, for example by
        // InputLayouts.getTextOrShowError, goes away as soon as the user edits the field.
        InputLayouts.clearError(layout);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
