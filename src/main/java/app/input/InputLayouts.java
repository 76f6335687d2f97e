package app.input;

import android.content.Context;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class InputLayouts {
    public static void clearError(TextInputLayout til) {
        // Disabling error mode after clearing the text also drops the space the layout reserves
        // for the error line.
        til.setError(null);
        til.setErrorEnabled(false);
    }

    /**
     Gets the text from an input, and shows an error
     if the text is empty
     @param c the context
     @param editText the edit text
     @param til the input's layout
     @param errorMessage error message to set
     @return the input text, or null if it is empty
     */
    public static String getTextOrShowError(
        Context c, EditText editText, TextInputLayout til, int errorMessage
    ) {
        // Whitespace-only text counts as non-empty. An earlier error is not cleared when text is
        // present.
        String text = editText.getText().toString();
        if (text.isEmpty()) {
            til.setError(c.getString(errorMessage));
            return null;
        }
        return text;
    }
}
