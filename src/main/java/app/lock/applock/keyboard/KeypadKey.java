/*
 * These are the keys the pin keypad reports. KeyboardView uses a digit key's value as its label
 * and draws clear as an icon, so the clear value is never shown.
 */
package app.lock.applock.keyboard;

/**
 * The keys of the pin keyboard. A digit key's value is its digit; clear has a non-digit value.
 */
public enum KeypadKey {
    BUTTON_0(0),
    BUTTON_1(1),
    BUTTON_2(2),
    BUTTON_3(3),
    BUTTON_4(4),
    BUTTON_5(5),
    BUTTON_6(6),
    BUTTON_7(7),
    BUTTON_8(8),
    BUTTON_9(9),
    BUTTON_CLEAR(-1);

    private final int value;

    KeypadKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
