/*
 * Adds touch gestures to the ExoPlayer styled view. A horizontal drag, when
 * PlayerActivity.isStreaming is set, pauses playback and seeks in one-second steps. A vertical
 * drag changes brightness on the left half and volume on the right half, and a tap shows or hides
 * the controller. onTouchEvent() decides whether a gesture counts and feeds it to a
 * GestureDetectorCompat. On release it restores the controller timeout, resumes playback and
 * clears the indicator. The indicator reuses the player's error-message TextView, and player state
 * comes from static PlayerActivity fields.
 */
package valnonix.apps.libcommon.mediaplayer.internal;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SeekParameters;

import app.R;
import app.insets.PlayerActivity;
import app.tint.TextViewDrawables;

public final class CustomStyledPlayerView extends StyledPlayerView implements GestureDetector.OnGestureListener {
    private enum SwipeAxis {
        HORIZONTAL, VERTICAL, UNKNOWN
    }

    /**
     * onScroll() ignores a scroll whose first touch lies within this distance of any view edge.
     */
    private static final float EDGE_SIZE = MediaUtils.dpToPx(24);
    /**
     * The accumulated movement needed to pick an axis, and also the movement needed for each
     * vertical adjustment step.
     */
    private static final float AXIS_THRESHOLD = MediaUtils.dpToPx(16);
    /**
     * Once the axis is horizontal, each further movement beyond this distance makes another seek
     * step.
     */
    private static final float DRAG_THRESHOLD = MediaUtils.dpToPx(8);

    /**
     * The axis of the current gesture. onDown() resets it to UNKNOWN, and it is then fixed by the
     * first axis whose movement passes AXIS_THRESHOLD.
     */
    private SwipeAxis swipeAxis = SwipeAxis.UNKNOWN;
    private float verticalDistance = 0, horizontalDistance = 0;
    private boolean wasVolumeZero = false, wasBrightnessZero = false;

    private AudioManager audioManager;
    private TextView indicatorView;

    private final androidx.core.view.GestureDetectorCompat gestureDetector;

    public CustomStyledPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomStyledPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new androidx.core.view.GestureDetectorCompat(context, this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // This TextView shows the seek offset, the level text and the brightness or volume icons.
        indicatorView = findViewById(R.id.exo_error_message);
    }

    /**
     * Clears the indicator text and icon. It is posted 400 ms after a non-seek gesture ends and
     * cancelled by the next touch down.
     */
    public Runnable resetMessageTask = () -> resetMessage();
    /**
     * Run 800 ms after a volume key is released: the volume indicator goes as after a touch.
     */
    public final Runnable hideIndicatorTask = resetMessageTask;

    /**
     * Hides the controller at once, without the animation hideController() plays.
     */
    public void hideControllerNow() {
        ((com.google.android.exoplayer2.ui.StyledPlayerControlView) findViewById(R.id.exo_controller)).hideImmediately();
    }

    private void resetMessage() {
        setCustomErrorMessage(null);
        hideIndicator();
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        verticalDistance = 0;
        horizontalDistance = 0;
        swipeAxis = SwipeAxis.UNKNOWN;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private long seekBase;
    private long seekDelta;
    private long duration;
    private boolean wasPlaying;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        if (e1.getY() < EDGE_SIZE || e1.getX() < EDGE_SIZE || e1.getY() > getHeight() - EDGE_SIZE || e1.getX() > getWidth() - EDGE_SIZE) {
            return false;
        }
        // the first scroll event of a gesture only primes the accumulated distances
        if (verticalDistance == 0 || horizontalDistance == 0) {
            verticalDistance = 0.0001f;
            horizontalDistance = 0.0001f;
            return false;
        }

        // dx is the previous x minus the current x, so a leftward drag makes horizontalDistance
        // positive and seeks backward.
        if ((swipeAxis == SwipeAxis.HORIZONTAL || swipeAxis == SwipeAxis.UNKNOWN) && (Math.abs(horizontalDistance += dx) > AXIS_THRESHOLD || swipeAxis == SwipeAxis.HORIZONTAL && Math.abs(horizontalDistance) > DRAG_THRESHOLD)) {
            if (!PlayerActivity.controlsVisible) {
                showController();
            }
            // A zero timeout keeps the controller on screen during the drag. Release sets it back
            // to 3500 ms when streaming.
            setControllerShowTimeoutMs(0);

            // On the first horizontal step, playback is paused and marked for resuming on release.
            // The position is also recorded so every seek is relative to where the drag began.
            if (swipeAxis == SwipeAxis.UNKNOWN) {
                if (PlayerActivity.player.getPlayWhenReady()) {
                    wasPlaying = true;
                    PlayerActivity.player.pause();
                }
                hideIndicator();
                seekBase = PlayerActivity.player.getCurrentPosition();
                seekDelta = 0;
                duration = PlayerActivity.player.getDuration();
            }

            swipeAxis = SwipeAxis.HORIZONTAL;
            if (PlayerActivity.isStreaming) {
                if (horizontalDistance > 0) {
                    // Example: from a base of 3000 ms, steps seek to 2000, 1000 and 0, then stop,
                    // since another step would go negative. Forward steps stop before the duration
                    // unless the duration is unknown.
                    if (seekBase + seekDelta - 1000 >= 0) {
                        // PREVIOUS_SYNC lets a seek land on the sync point at or before the
                        // target, and NEXT_SYNC on the one at or after it.
                        PlayerActivity.player.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
                        PlayerActivity.player.seekTo(seekBase + (seekDelta -= 1000));
                    }
                } else {
                    PlayerActivity.player.setSeekParameters(SeekParameters.NEXT_SYNC);
                    // duration not known
                    if (duration == C.TIME_UNSET) {
                        PlayerActivity.player.seekTo(seekBase + (seekDelta += 1000));
                    } else if (seekBase + seekDelta + 1000 < duration) {
                        PlayerActivity.player.seekTo(seekBase + (seekDelta += 1000));
                    }
                }
                // Shows the total offset from where the drag began, not the new position.
                setCustomErrorMessage(MediaUtils.formatTime(seekDelta));
                // Restarting near zero means the next seek step needs another DRAG_THRESHOLD of
                // movement.
                horizontalDistance = 0.0001f;
            }
        }

        // Runs only if the horizontal branch did not claim the gesture. A positive dy means the
        // finger moved up, which raises the level.
        if ((swipeAxis == SwipeAxis.VERTICAL || swipeAxis == SwipeAxis.UNKNOWN) && Math.abs(verticalDistance += dy) > AXIS_THRESHOLD) {
            if (swipeAxis == SwipeAxis.UNKNOWN) {
                wasVolumeZero = MediaUtils.isVolumeZero(audioManager);
                // Captured once per swipe. A swipe that starts at brightness 0 or auto may step
                // down to -1 (automatic), while one that starts at 5 stops at 0.
                wasBrightnessZero = PlayerActivity.brightnessController.brightnessLevel <= 0;
            }

            swipeAxis = SwipeAxis.VERTICAL;
            if (e1.getX() < getWidth() / 2) {
                PlayerActivity.brightnessController.adjustBrightness(this, verticalDistance > 0, wasBrightnessZero);
            } else {
                MediaUtils.adjustVolume(audioManager, this, verticalDistance > 0, wasVolumeZero);
            }
            // Each further brightness or volume step needs another AXIS_THRESHOLD of vertical
            // movement.
            verticalDistance = 0.0001f;
        }


        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // A tap shows a hidden controller. When the controller is visible and hide-on-touch is
        // set, the tap is consumed but hides the controller only while streaming.
        if (!PlayerActivity.controlsVisible) {
            showController();
            return true;
        } else if (getControllerHideOnTouch()) {
            if (PlayerActivity.isStreaming) {
                hideController();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    /**
     * False for a gesture whose down event only dismissed the snackbar, so none of that gesture's
     * events reach the gesture detector.
     */
    private boolean touchActive;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (PlayerActivity.snackbar != null && PlayerActivity.snackbar.isShown()) {
                    PlayerActivity.snackbar.dismiss();
                    touchActive = false;
                } else {
                    // Cancels a pending indicator reset so that it does not clear the indicator in
                    // the middle of a new drag.
                    removeCallbacks(resetMessageTask);
                    touchActive = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchActive) {
                    // After a seek, the offset text is cleared at once. After any other gesture,
                    // the indicator stays for 400 ms before resetMessageTask runs.
                    if (swipeAxis == SwipeAxis.HORIZONTAL) {
                        setCustomErrorMessage(null);
                    } else {
                        postDelayed(resetMessageTask, 400);
                    }
                    if (PlayerActivity.isStreaming) {
                        setControllerShowTimeoutMs(3500);
                    }
                    // Resumes only playback that the seek gesture itself paused.
                    if (wasPlaying) {
                        wasPlaying = false;
                        PlayerActivity.player.play();
                    }
                }
        }
        if (touchActive) {
            gestureDetector.onTouchEvent(ev);
        }
        // Always returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    public void showBrightnessIcon() {
        TextViewDrawables.setDrawableRes(indicatorView, R.drawable.ic_brightness_white_24_fixed);
    }

    public void showAutoBrightnessIcon() {
        TextViewDrawables.setDrawableRes(indicatorView, R.drawable.ic_brightness_auto_24_fixed);
    }

    public void hideIndicator() {
        TextViewDrawables.clearDrawables(indicatorView);
        setHighlight(false);
    }

    public void setHighlight(boolean active) {
        // Red while highlighted; otherwise the error_background colour.
        indicatorView.setBackgroundColor(active ? Color.RED : getResources().getColor(R.color.error_background));
    }

    public void setIconVolume(boolean enable) {
        TextViewDrawables.setDrawableRes(indicatorView, enable ? R.drawable.ic_volume_up_24_fixed : R.drawable.ic_volume_mute_24_fixed);
    }
}
