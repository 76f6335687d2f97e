/*
 * Abstract PIN keypad screen that works in one of five modes, read from the "type" intent extra.
 * Each key press adds to enteredPin. When the length reaches getPinLength, onPinEntered runs on
 * the main looper and acts on the mode: it checks the PIN against the store, or, when creating a
 * PIN, asks for it again before saving. Each failure goes through shakeAndClear, which counts
 * attempts. Each success goes through finishPinFlow, which reports the count and resets it.
 * Subclasses provide initManager, which must set up the store when none exists, and the handler
 * for the forgot button.
 */
package app.lock.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppStrings;
import app.core.LayoutRes;
import app.core.ResIds;
import app.lock.PinLockManager;
import app.lock.applock.keyboard.KeypadKey;
import app.lock.applock.listener.KeypadListener;
import app.log.Logger;
import app.thread.Threads;

import valnonix.apps.libcommon.pinlock.internal.views.KeyboardView;
import valnonix.apps.libcommon.pinlock.internal.views.PinCodeRoundView;

/**
 * Modes: 0 create a pin, 1 disable the pin, 2 check the old pin before
 * changing it, 3 confirm a new pin, 4 unlock with the pin.
 */
public abstract class PinActivity extends Activity implements KeypadListener, View.OnClickListener {

    public static final String TAG = PinActivity.class.getSimpleName();

    /**
     * Unlock mode is the default when the intent carries no extras or no "type" value.
     */
    protected int mode = 4;
    protected PinLockManager pinManager;
    protected TextView titleView;
    protected PinCodeRoundView pinView;
    protected View forgotButton;
    protected KeyboardView keyboard;
    /**
     * Number of the current attempt, starting at 1. For example, two wrong entries and then a
     * right one give onAttemptFailed(1), onAttemptFailed(2) and then onAttemptFinished(3).
     */
    protected int attemptCount = 1;
    protected String enteredPin;
    /**
     * Holds the first entry from mode 0 until mode 3 compares it with the second entry.
     */
    protected String firstPin;

    private boolean isCancelableMode() {
        return mode == 2 || mode == 1;
    }

    public int getLayout() {
        return LayoutRes.pinLayout;
    }

    /**
     * initManager is called only when PinLockManager has no store. Any exception it throws is
     * logged at debug level and not passed on.
     */
    private void ensureManager() {

        try {
            if (pinManager.getStore() == null) {
                initManager(pinManager);
            }
        } catch (Exception e) {
            Logger.debug(TAG, e.toString());
        }
    }

    /**
     * Runs on creation and again for each new intent. It clears both typed PINs and finds the
     * views again. If the new intent has no extras, the mode from before is kept.
     */
    private void initFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null)
            mode = extras.getInt("type", 4);

        pinManager = PinLockManager.getInstance();
        enteredPin = "";
        firstPin = "";

        ensureManager();
        // Each opening clears a challenge cancelled by an earlier back press in mode 4.
        pinManager.getStore().setChallengeCancelled(false);
        pinManager.getStore().setVerifyPinOnStart(false);

        titleView = findViewById(ResIds.pinTitle);
        pinView = findViewById(ResIds.pinCodeRoundView);
        pinView.setPinLength(getPinLength());

        forgotButton = findViewById(ResIds.pinDeleteButton);
        forgotButton.setOnClickListener(this);

        keyboard = findViewById(ResIds.pinKeyboard);
        keyboard.setKeyboardButtonClickedListener(this);

        int logoId = pinManager.getStore().getLogoId();
        ImageView logoView = findViewById(ResIds.pinIcon);

        // A logo id of -1 is taken to mean no logo, so the view keeps the visibility set in its
        // layout.
        if (logoId != -1) {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(logoId);
        }

        updateButtonVisibility();
        updateTitle();
    }

    private void updateButtonVisibility() {
        // The store decides from the mode whether the forgot button shows. INVISIBLE keeps its
        // place in the layout.
        forgotButton.setVisibility(pinManager.getStore()
                .isForgotShown(mode) ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean isUnlockMode() {
        return mode == 4;
    }

    @Override
    public void onKeyClicked(KeypadKey key) {
        // Once the PIN is full, every key is ignored, including clear, until onPinEntered resets
        // it. This drops presses made during the 100 ms delay. Clear on an empty PIN leaves it
        // empty.
        if (enteredPin.length() < getPinLength()) {
            int keyValue = key.getValue();
            if (keyValue == KeypadKey.BUTTON_CLEAR.getValue()) {
                String shortened;
                if (!enteredPin.isEmpty()) {
                    shortened = enteredPin.substring(0, enteredPin.length() - 1);
                } else {
                    shortened = "";
                }
                setEnteredPin(shortened);
            } else {
                // The key value is appended as decimal text, so "12" followed by key 7 gives
                // "127".
                setEnteredPin(enteredPin + keyValue);
            }
        } else {
            return;
        }

        if (enteredPin.length() == getPinLength()) {
            // The check runs 100 ms later on the main looper, after this key handler has returned.
            new Handler(Threads.mainLooper()).postDelayed(this::onPinEntered, 100);
        }
    }

    private void updateTitle() {
        titleView.setText(getTitleForMode(mode));
    }

    /**
     * Returns an empty title for any mode outside 0 to 4.
     */
    public String getTitleForMode(int mode) {

        String title = "";
        switch (mode) {
            case 0:
                title = getString(AppStrings.createPinTitle);
                break;
            case 3:
                title = getString(AppStrings.confirmPinTitle);
                break;
            case 2:
                title = getString(AppStrings.oldPinTitle);
                break;
            case 1:
                title = getString(AppStrings.disablePinTitle);
                break;
            case 4:
                title = getString(AppStrings.enterPinTitle);
                break;
        }

        return title;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initFromIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayout());
        initFromIntent(getIntent());
    }

    /**
     * The dot view and the key limit both read this value, so an override changes both.
     */
    public int getPinLength() {
        return 4;
    }

    public void onAttemptFailed(int attempt) {

    }

    public void onAttemptFinished(int attempt) {

    }

    public void setEnteredPin(String enteredPin) {
        this.enteredPin = enteredPin;
        pinView.refresh(enteredPin.length());
    }

    public int getMode() {
        return mode;
    }

    protected void onPinEntered() {
        switch (mode) {
            case 2:
                boolean verify = pinManager.getStore().verifyPin(enteredPin);
                if (verify) {
                    // A correct old PIN switches this screen to creation mode, so the new PIN is
                    // entered here without finishing the activity.
                    mode = 0;
                    updateTitle();
                    updateButtonVisibility();
                    setEnteredPin("");
                    finishPinFlow();
                } else {
                    shakeAndClear();
                }
                break;
            case 1:
                verify = pinManager.getStore().verifyPin(enteredPin);
                if (verify) {
                    setResult(RESULT_OK);
                    // Saving null removes the PIN, which is how mode 1 turns the lock off.
                    pinManager.getStore().savePin(null);
                    finishPinFlow();
                    finish();
                } else {
                    shakeAndClear();
                }
                break;
            case 4:
                verify = pinManager.getStore().verifyPin(enteredPin);
                if (verify) {
                    setResult(RESULT_OK);
                    finishPinFlow();
                    finish();
                } else {
                    shakeAndClear();
                }
                break;
            case 0:
                // Nothing is written to the store yet. The PIN is saved only after mode 3 gets the
                // same entry.
                firstPin = enteredPin;
                setEnteredPin("");
                mode = 3;
                updateTitle();
                updateButtonVisibility();
                break;
            case 3:
                if (enteredPin.equals(firstPin)) {
                    setResult(RESULT_OK);
                    pinManager.getStore().savePin(enteredPin);
                    finishPinFlow();
                    finish();
                } else {
                    // On a mismatch both entries are cleared and the flow starts again at mode 0,
                    // which also counts as a failed attempt.
                    firstPin = "";
                    setEnteredPin("");
                    mode = 0;
                    updateTitle();
                    updateButtonVisibility();
                    shakeAndClear();
                }
                break;
        }
    }

    protected void shakeAndClear() {
        // Post-increment reports the number of this attempt first, then moves to the next one.
        onAttemptFailed(attemptCount++);
        // The Thread object is only used as a Runnable here. It is never started, and its body
        // runs on the UI thread.
        runOnUiThread(new Thread() {

            @Override
            public void run() {
                enteredPin = "";
                pinView.refresh(enteredPin.length());
                Animation shake = AnimationUtils.loadAnimation(PinActivity.this, valnonix.apps.torrent.R.anim.pin_shake);
                keyboard.startAnimation(shake);
            }
        });
    }

    protected void finishPinFlow() {
        onAttemptFinished(attemptCount);
        // Resets the count so the next flow starts again at attempt 1.
        attemptCount = 1;
    }

    protected abstract void initManager(PinLockManager pinManager);

    /**
     * In mode 4 the back key marks the challenge as cancelled and closes the whole task. In modes 1 and 2
     * it closes only this screen. In modes 0 and 3 it does nothing.
     */
    @Override
    public void onBackPressed() {
        if (isUnlockMode()) {
            if (4 == getMode()) {
                pinManager.getStore().setChallengeCancelled(true);
            }
            finishAffinity();
        }

        // The two mode checks cannot both be true, so at most one back action runs.
        if (isCancelableMode()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // In the code shown, forgotButton is the only view given this listener, so every click
        // here is a forgot request.
        onForgotPinClicked();
    }

    public abstract void onForgotPinClicked();
}
