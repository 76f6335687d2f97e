/*
 * Builds the pin keypad in code as eleven keys in a three-column grid. Each digit is a Button
 * labelled with its value, and clear is an ImageButton with the system delete icon. Every click
 * goes to one KeypadListener, which the owner sets after inflation.
 */
package valnonix.apps.libcommon.pinlock.internal.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;

import app.lock.applock.keyboard.KeypadKey;
import app.lock.applock.listener.KeypadListener;

/**
 * The pin keypad: digits 1 to 9, then clear and 0, in three columns. Each key is tagged with its
 * {@link KeypadKey} and reports it to the listener.
 */
public class KeyboardView extends GridLayout {

    /**
     * The array order gives the rows 1 2 3, 4 5 6 and 7 8 9, then clear and 0, which leaves the
     * last cell empty.
     */
    private static final KeypadKey[] KEYS = {
            KeypadKey.BUTTON_1, KeypadKey.BUTTON_2, KeypadKey.BUTTON_3,
            KeypadKey.BUTTON_4, KeypadKey.BUTTON_5, KeypadKey.BUTTON_6,
            KeypadKey.BUTTON_7, KeypadKey.BUTTON_8, KeypadKey.BUTTON_9,
            KeypadKey.BUTTON_CLEAR, KeypadKey.BUTTON_0
    };

    private KeypadListener listener;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        for (KeypadKey key : KEYS) {
            View button;
            if (key == KeypadKey.BUTTON_CLEAR) {
                ImageButton clear = new ImageButton(context);
                clear.setImageResource(android.R.drawable.ic_input_delete);
                button = clear;
            } else {
                Button digit = new Button(context);
                digit.setText(String.valueOf(key.getValue()));
                button = digit;
            }
            button.setTag(key);
            // The lambda reads the field at click time, so clicks made before a listener is set
            // are dropped, and later listeners still receive clicks.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onKeyClicked(key);
                }
            });
            addView(button);
        }
    }

    public void setKeyboardButtonClickedListener(KeypadListener listener) {
        this.listener = listener;
    }
}
