/*
 * Runs a full-screen ExoPlayer screen driven by a PlaybackRequest, which holds the source, start
 * position, brightness, display mode and saved track indexes. onCreate fills the request from the
 * launching intent and wires the controller views. onStart calls initializePlayer, and onStop
 * calls releasePlayer, which writes the position, brightness and track choices back into the
 * request and saves it. The nested PlayerListener handles the first ready state of each load,
 * holds errors back until the controller is fully shown, and swaps the picture-in-picture action
 * between play and pause. While in picture-in-picture, a broadcast receiver turns those actions
 * into play and pause calls on the shared static player.
 */
package app.insets;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.material.snackbar.Snackbar;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioListener;

import app.core.AppStrings;
import app.core.DimenIds;
import app.core.DrawableIds;
import app.core.LayoutRes;
import app.core.ResIds;
import app.core.StringIds;
import app.core.StyleIds;
import app.lock.PathCoder;
import app.log.Logger;

import java.util.ArrayList;
import java.util.Collections;

import valnonix.apps.libcommon.mediaplayer.internal.BrightnessController;
import valnonix.apps.libcommon.mediaplayer.internal.CustomStyledPlayerView;
import valnonix.apps.libcommon.mediaplayer.internal.MediaUtils;
import valnonix.apps.libcommon.mediaplayer.internal.PlaybackRequest;

public class PlayerActivity extends Activity {

    private static final String TAG = PlayerActivity.class.getSimpleName();
    /**
     * Static, so the player belongs to the class rather than one activity instance.
     * initializePlayer builds one only while this is null, and releasePlayer nulls it after
     * release. Every listener in this class reaches the player through this field.
     */
    public static SimpleExoPlayer player;
    /**
     * Written by onControllerVisibilityChanged. onPlayerError shows an error at once only when
     * this flag and controllerShown are both true.
     */
    public static boolean controlsVisible;
    public static boolean controllerShown;
    /**
     * Holds the most recent snackbar built by showSnackbar; each call replaces it.
     */
    public static Snackbar snackbar;
    /**
     * For streamed media it is recreated whenever the audio session id changes, and the previous
     * instance is released first. It is left null if creation fails.
     */
    public static LoudnessEnhancer loudnessEnhancer;
    /**
     * Created in onCreate before any player exists. releasePlayer reads its brightnessLevel, so it
     * must be set before the first onStop.
     */
    public static BrightnessController brightnessController;
    public static int activeCount = 0;
    /**
     * Recomputed at the start of each initializePlayer. When it is false, no media item is set and
     * the controller is hidden.
     */
    public static boolean isStreaming;
    /**
     * Created first in onCreate, before the theme and layout. initializePlayer reads it, and
     * releasePlayer writes playback state back into it.
     */
    private PlaybackRequest playbackRequest;
    private CoordinatorLayout coordinatorLayout;
    private AudioManager audioManager;
    private CustomStyledPlayerView playerView;
    private DefaultTrackSelector trackSelector;
    private TextView messageView;
    private ImageButton pipButton;
    private boolean startsAtZero;
    /**
     * Arms the saved-track restore in PlayerListener. It is true from the moment a media item is
     * set until the next STATE_READY.
     */
    private boolean isMediaLoaded;
    private PictureInPictureParams.Builder pipParamsBuilder;
    /**
     * Multiplier for the fractional caption size. It stays 1.0 unless system captioning is
     * enabled, in which case loadCaptionStyle copies the user's font scale into it.
     */
    private float captionScale = 1.0f;
    /**
     * Non-null only while in picture-in-picture. It is registered on entry and unregistered and
     * cleared on exit.
     */
    private BroadcastReceiver controlReceiver;
    private boolean resumeOnStart;
    private boolean seekPending;
    /**
     * Error held back by onPlayerError while the controller is not fully shown. A newer error
     * overwrites an older one, so at most one waits.
     */
    private ExoPlaybackException pendingError;
    private PlayerListener playerListener;

    /**
     * Registered as the controller visibility listener in onCreate. It refreshes both static
     * flags, calls MediaUtils.showSystemBars or hideSystemBars to match, and then flushes any held
     * error.
     */
    private void onControllerVisibilityChanged(int visibility) {
        controlsVisible = visibility == View.VISIBLE;
        controllerShown = playerView.isControllerFullyVisible();

        if (visibility == View.VISIBLE) {
            MediaUtils.showSystemBars(playerView);
        } else {
            MediaUtils.hideSystemBars(playerView);
        }

        // The field is cleared right after showing, so each held error is displayed only once.
        if (controlsVisible && playerView.isControllerFullyVisible()
                && pendingError != null) {
            showPlayerError(pendingError);
            pendingError = null;
        }
    }

    /**
     * Shows the details text in a dialog whose only button dismisses it.
     */
    private void showErrorDialog(String text, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text);
        builder.setPositiveButton(AppStrings.dialogPositiveButton, (dialog, id) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Position, brightness and both track indexes are written to playbackRequest before the player
     * is released and cleared. If getPlayWhenReady() is true, resumeOnStart is set so that the next
     * initializePlayer calls play() once.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackRequest.setStartPosition(player.getCurrentPosition());
            playbackRequest.setBrightnessLevel(brightnessController.brightnessLevel);
            // PlayerListener.onPlaybackStateChanged restores the indexes with the same track types,
            // so the two must stay in step.
            playbackRequest.setTextTrackIndex(getSelectedTrackIndex(C.TRACK_TYPE_TEXT));
            playbackRequest.setAudioTrackIndex(getSelectedTrackIndex(C.TRACK_TYPE_AUDIO));
            playbackRequest.save();
            if (player.getPlayWhenReady()) {
                resumeOnStart = true;
            }
            // The listener is detached before release, so no callback reaches PlayerListener for a
            // player about to be dropped.
            player.removeListener(playerListener);
            player.release();
            // Nulling the static field makes the next initializePlayer build a new player and a
            // new track selector.
            player = null;
        }
    }

    /**
     * Builds the player and track selector when none exists and attaches the player to the view.
     * For streamed sources it sets the media item, an optional local subtitle, the saved start
     * position and the title. In every case it adds the listener and prepares, then applies any
     * pending resume.
     */
    private void initializePlayer() {
        // True for a local URI or for any scheme starting with "http", so "https" also counts. A
        // null URI always gives false.
        isStreaming = playbackRequest.uri != null
                && (MediaUtils.isLocalUri(this, playbackRequest.uri)
                || playbackRequest.uri.getScheme().startsWith("http"));
        if (player == null) {
            trackSelector = new DefaultTrackSelector(this);
            DefaultRenderersFactory renderersFactory
                    = new DefaultRenderersFactory(this);
            // Extension renderers are allowed alongside the default ones.
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
            SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this, renderersFactory);
            playerBuilder.setTrackSelector(trackSelector);
            player = playerBuilder.build();
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setUsage(C.USAGE_MEDIA);
            builder.setContentType(C.CONTENT_TYPE_MOVIE);
            AudioAttributes audioAttributes = builder.build();
            // The second argument lets the player manage audio focus itself, using these media and
            // movie attributes.
            player.setAudioAttributes(audioAttributes,
                    true);
        }
        playerView.setPlayer(player);
        if (isStreaming) {
            // A 3500 ms controller timeout while media is loaded. toggleMode and onScrollChanged
            // set the same value again.
            playerView.setControllerShowTimeoutMs(3500);
            MediaItem.Builder mediaBuilder = new MediaItem.Builder();
            mediaBuilder.setUri(playbackRequest.uri);
            mediaBuilder.setMimeType(playbackRequest.mimeType);
            // A subtitle is attached only when its URI is local. Its MIME type, language and label
            // come from MediaUtils, with selection flags 0 and the subtitle role flag.
            if (playbackRequest.subtitleUri != null
                    && MediaUtils.isLocalUri(this, playbackRequest.subtitleUri)) {
                Uri uri = playbackRequest.subtitleUri;
                String mimeType = MediaUtils.getMimeType(uri);
                String language = MediaUtils.getLanguage(uri);
                String label = MediaUtils.getDisplayName(this, uri);
                MediaItem.Subtitle subtitle = new MediaItem.Subtitle(
                        uri, mimeType, language, 0, C.ROLE_FLAG_SUBTITLE, label);
                mediaBuilder.setSubtitles(Collections.singletonList(subtitle));
            }
            player.setMediaItem(mediaBuilder.build());
            // Each new audio session gets a fresh loudness enhancer. A failure is logged and
            // leaves the field null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                player.addAudioListener(new AudioListener() {
                    @Override
                    public void onAudioSessionIdChanged(int audioSessionId) {
                        try {
                            if (loudnessEnhancer != null) {
                                loudnessEnhancer.release();
                                loudnessEnhancer = null;
                            }
                            loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
                        } catch (RuntimeException e) {
                            Logger.error(TAG, "Can't create LoudnessEnhancer: "
                                    + e.getMessage(), e);
                        }
                    }
                });
            }
            isMediaLoaded = true;
            // startsAtZero is true only for a start position of exactly 0. PlayerListener.onPlaybackStateChanged clears
            // it and hides the controller on the first STATE_READY.
            startsAtZero = playbackRequest.startPosition == 0;
            // Starts playing by itself only from position 0. For example, a saved position of 5000
            // seeks there paused, unless resumeOnStart starts playback below.
            player.setPlayWhenReady(startsAtZero);
            player.seekTo(playbackRequest.startPosition);
            messageView.setText(playbackRequest.title);
            messageView.setVisibility(View.VISIBLE);
            if (pipButton != null) {
                MediaUtils.setPipButtonShown(this, pipButton, true);
            }
            // Makes the player pause when audio output becomes noisy, such as when headphones are
            // unplugged.
            player.setHandleAudioBecomingNoisy(true);
        } else {
            // For a non-streamed request, no media item is set and the controller is hidden with a
            // timeout of -1.
            playerView.setControllerShowTimeoutMs(-1);
            playerView.hideController();
        }
        // Added on every call and removed only in releasePlayer. The two calls pair up through
        // onStart and onStop.
        player.addListener(playerListener);
        player.prepare();
        // resumeOnStart is consumed here, so play() runs at most once per release/initialize cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            player.play();
        }
    }

    /**
     * Support is checked first, so isInPictureInPictureMode is reached only on API 26 or later
     * with the feature present.
     */
    private boolean isInPipMode() {
        if (!isPipSupported()) {
            return false;
        }
        return isInPictureInPictureMode();
    }

    /**
     * Turns all four system window insets into padding on the given view and consumes them. A null
     * insets passes through untouched. onCreate installs this on the controller overlay.
     */
    static WindowInsets applySystemWindowPadding(View v, WindowInsets insets) {
        if (insets != null) {
            v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            insets.consumeSystemWindowInsets();
        }
        return insets;
    }

    /**
     * Gives the view half the left and right system insets as side margins, no top margin, and a
     * fixed bottom margin from resources. For example, a left inset of 96 px and a right inset of
     * 0 give a left margin of 48 and a right margin of 0. The view's layout params must be
     * FrameLayout.LayoutParams, or the cast throws ClassCastException.
     */
    private WindowInsets applyWindowInsetsMargins(View v, WindowInsets insets) {
        if (insets != null) {
            int topMargin = 0;
            int bottomMargin = (int) getResources().getDimension(StringIds.controlsBottomMargin);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            lp.setMargins(
                    insets.getSystemWindowInsetLeft() / 2,
                    topMargin,
                    insets.getSystemWindowInsetRight() / 2,
                    bottomMargin
            );
            v.setLayoutParams(lp);
            insets.consumeSystemWindowInsets();
        }
        return insets;
    }

    /**
     * Hides the controller and stops it from auto-showing before entering picture-in-picture. When
     * the video format is known, it also sets the window aspect ratio from it. Without a format,
     * the builder keeps whatever ratio it already had.
     */
    private void enterPip(View v) {
        playerView.setControllerAutoShow(false);
        playerView.setControllerShowTimeoutMs(0);
        playerView.hideControllerNow();
        Format format
                = player.getVideoFormat();
        if (format != null) {
            Rational ratio;
            // A rotated format swaps height and width, so the ratio follows the displayed shape
            // rather than the encoded one.
            if (MediaUtils.isRotated(format)) {
                ratio = new Rational(format.height, format.width);
            } else {
                ratio = new Rational(format.width, format.height);
            }
            // Keep the ratio between 100:239 and 239:100.
            Rational maxRatio = new Rational(239, 100);
            Rational minRatio = new Rational(100, 239);
            // Example: 1920x800 gives 2.4, which is above 2.39, so it becomes 239:100. 1920x1080
            // gives about 1.78 and is kept as is.
            if (ratio.floatValue() > maxRatio.floatValue()) {
                ratio = maxRatio;
            } else if (ratio.floatValue() < minRatio.floatValue()) {
                ratio = minRatio;
            }
            pipParamsBuilder.setAspectRatio(ratio);
        }
        enterPictureInPictureMode(pipParamsBuilder.build());
    }

    /**
     * Advances playbackRequest.mode through MediaUtils.nextMode, shows the new mode's icon on the
     * clicked button and applies the mode. v must be an ImageButton; onCreate wires this only to
     * the mode button.
     */
    private void toggleMode(View v) {
        playbackRequest.mode = MediaUtils.nextMode(playbackRequest.mode);
        ImageButton toggleButton
                = (ImageButton) v;

        toggleButton.setImageResource(playbackRequest.mode.iconResId);
        MediaUtils.applyMode(this, playbackRequest.mode);
        // Restores the 3500 ms controller timeout, which enterPip may have set to 0.
        playerView.setControllerShowTimeoutMs(3500);

    }

    /**
     * Runs when the top button bar scrolls, which is wired only on API 23 and later. It restores
     * the 3500 ms timeout.
     */
    private void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        playerView.setControllerShowTimeoutMs(3500);
    }

    /**
     * seekPending becomes true once the reported position is more than 1000 ms from getCurrentPosition(). For
     * example, getCurrentPosition()=10000 and position=11500 gives a gap of 1500. It then stays true until
     * onScrubStart resets it, and the formatted position replaces the indicator.
     */
    void updatePositionError(long positionMs) {
        if (player == null) {
            return;
        }
        long realPositionMs = player.getCurrentPosition();
        if (Math.abs(positionMs - realPositionMs) > 1000) {
            seekPending = true;
        }
        if (seekPending) {
            // The formatted scrub position takes the place of the indicator. onScrubStop clears it
            // by passing null.
            playerView.hideIndicator();
            playerView.setCustomErrorMessage(MediaUtils.formatPosition(positionMs));
        }
    }

    /**
     * Does nothing until mapped track info exists. Unlike the two getters below, this applies to
     * every renderer of the given type, not just the first, and trackIndex is the first argument of
     * each override.
     */
    public void overrideTrack(int trackType, int trackIndex) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo
                = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        DefaultTrackSelector.ParametersBuilder parameterBuilder
                = trackSelector.getParameters().buildUpon();
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            if (rendererType == trackType) {
                // Old overrides for this renderer are cleared and the renderer is enabled again
                // before the new override is set. A previously disabled renderer of this type
                // therefore becomes active.
                parameterBuilder
                        .clearSelectionOverrides(rendererIndex);
                parameterBuilder.setRendererDisabled(rendererIndex, false);
                TrackGroupArray trackGroups
                        = mappedTrackInfo.getTrackGroups(rendererIndex);

                // The override picks track 0 inside group trackIndex. For example, trackIndex 2
                // selects the first track of the third group.
                int[] tracks = new int[] {0};
                DefaultTrackSelector.SelectionOverride selectionOverride
                        = new DefaultTrackSelector.SelectionOverride(
                        trackIndex, tracks);
                parameterBuilder.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
            }
        }
        // The parameters are set once after the loop, so the changes to all matching renderers
        // apply together.
        trackSelector.setParameters(parameterBuilder);
    }

    /**
     * Recomputes the caption size for the current orientation. onCreate calls it after loading the
     * style, and it runs again when leaving picture-in-picture.
     */
    void refreshCaptionStyle() {
        applyCaptionSize(getResources().getConfiguration().orientation);
    }

    /**
     * Landscape uses captionScale times 0.0533 as the fractional size. Any other orientation
     * divides that by the long-to-short screen ratio. Example: a 1080x2340 portrait screen gives a
     * ratio of about 2.17, so a scale of 1.0 yields about 0.0246.
     */
    void applyCaptionSize(int orientation) {
        SubtitleView subtitleView = playerView.getSubtitleView();
        if (subtitleView == null) {
            return;
        }
        float textSize;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            textSize = captionScale * 0.0533f;
        } else {
            DisplayMetrics screenMetrics = getResources().getDisplayMetrics();
            float ratio = (float) screenMetrics.heightPixels / screenMetrics.widthPixels;
            // Inverting a ratio below 1 keeps the divisor at long side over short side, whichever
            // way the metrics report the screen.
            if (ratio < 1f) {
                ratio = 1f / ratio;
            }
            textSize = captionScale * 0.0533f
                    / ratio;
        }
        subtitleView.setFractionalTextSize(textSize);
    }

    /**
     * Called on entering picture-in-picture. The fixed fraction is twice the landscape base and
     * ignores captionScale.
     */
    void setSmallCaptionSize() {
        SubtitleView subtitleView = playerView.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setFractionalTextSize(0.1066f);
        }
    }

    /**
     * TYPE_REMOTE, and any value not listed, falls back to the top-level message. The snackbar text is
     * always the top-level message, and the chosen message becomes the details.
     */
    void showPlayerError(ExoPlaybackException error) {
        String exceptionMessage
                = error.getLocalizedMessage();
        String message;
        // Each typed case reads the wrapped exception of its own type, because
        // ExoPlaybackException's typed getters throw IllegalStateException on a type mismatch. Any
        // branch can yield a null message, which showSnackbar treats as having no details.
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                message = error.getSourceException().getLocalizedMessage();
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                message = error.getRendererException().getLocalizedMessage();
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                message = error.getUnexpectedException().getLocalizedMessage();
                break;
            case 4:
            case 5:
                message = error.getCause().getLocalizedMessage();
                break;
            default:
                message = exceptionMessage;
                break;
        }
        showSnackbar(exceptionMessage, message);
    }

    /**
     * The details action is added only when details is non-null.
     */
    void showSnackbar(String message, String details) {
        // A long-duration snackbar on the coordinator layout.
        snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
        if (details != null) {
            snackbar.setAction(AppStrings.errorDetailsAction,
                    (View v) -> showErrorDialog(details, v));
        }
        // Anchored to the top controls view by id.
        snackbar.setAnchorView(ResIds.topControls);
        snackbar.show();
    }

    /**
     * Replaces the picture-in-picture actions with a single broadcast action and pushes the params
     * to the window at once. controlType goes into the "control_type" extra that controlReceiver
     * reads: 1 plays and 2 pauses. Callers also pass different request codes, 1 and 2, so the two
     * PendingIntents stay distinct.
     */
    @TargetApi(Build.VERSION_CODES.O)
    void setPipAction(int iconId, String title, int controlType,
                      int requestCode) {
        ArrayList<RemoteAction> actions = new ArrayList<>();
        PendingIntent intent = PendingIntent.getBroadcast(this,
                requestCode, new Intent("media_control")
                        .putExtra("control_type", controlType),
                0);
        Icon icon = Icon.createWithResource(this, iconId);
        actions.add(new RemoteAction(icon, title, title, intent));
        pipParamsBuilder.setActions(actions);
        setPictureInPictureParams(pipParamsBuilder.build());
    }

    /**
     * Runs only below API 29. It reads the platform flag config_enableTranslucentDecor. When the
     * flag is off, both the translucent status and navigation flags are cleared. When it is on,
     * only Samsung devices at API 23 or lower are changed.
     */
    void configureStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                Resources resources = getResources();
                // getIdentifier returns 0 for an unknown name, and getBoolean(0) then throws the
                // NotFoundException caught below, leaving the window as it was.
                int translucentDecorId = resources.getIdentifier("config_enableTranslucentDecor", "bool", "android");
                if (resources.getBoolean(translucentDecorId)) {
                    // Samsung devices up to API 23: drop the translucent status bar and color it instead.
                    if (Build.VERSION.SDK_INT <= 23 && Build.MANUFACTURER.toLowerCase().equals("samsung")) {
                        Window w = getWindow();
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // setStatusBarColor exists only from API 21, hence this inner check.
                            w.setStatusBarColor(resources.getColor(DimenIds.overlayBackground));
                        }
                    }
                } else {
                    Window w = getWindow();
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 when there is no selector, no mapped track info, no override, or the override's length
     * is not positive. Only the first renderer of the given type is inspected.
     */
    public int getSelectedTrackIndex(int trackType) {
        int selectedIndex = -1;
        if (trackSelector == null) {
            return selectedIndex;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo
                = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return selectedIndex;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            if (rendererType == trackType) {
                TrackGroupArray trackGroups
                        = mappedTrackInfo.getTrackGroups(rendererIndex);
                DefaultTrackSelector.SelectionOverride override
                        = trackSelector.getParameters().getSelectionOverride(rendererIndex,
                        trackGroups);
                if (override != null && override.length > 0) {
                    // Returns the override's group index, the same value overrideTrack takes as
                    // trackIndex, so a saved index can be fed back in.
                    selectedIndex = override.groupIndex;
                }
                break;
            }
        }
        return selectedIndex;
    }

    /**
     * Returns 0 when nothing is mapped. Only the first renderer of the given type is counted.
     * PlayerListener uses this count as the upper bound for a saved text index.
     */
    public int getTrackGroupCount(int trackType) {
        int groupCount = 0;
        if (trackSelector == null) {
            return groupCount;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo
                = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return groupCount;
        }
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            if (rendererType == trackType) {
                TrackGroupArray trackGroups
                        = mappedTrackInfo.getTrackGroups(rendererIndex);
                // Example: a text renderer with three groups gives 3, so saved text indexes 0 to 2
                // pass PlayerListener's bound.
                groupCount = trackGroups.length;
                break;
            }
        }
        return groupCount;
    }

    /**
     * When system captions are enabled, only the font scale is taken, and the system caption style
     * is not applied. Otherwise the default style is set and captionScale keeps its current value.
     * It must run before refreshCaptionStyle so that the size uses the right scale.
     */
    void loadCaptionStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            CaptioningManager captioningManager = (CaptioningManager)
                    getSystemService(CAPTIONING_SERVICE);
            if (captioningManager.isEnabled()) {
                captionScale = captioningManager.getFontScale();
            } else {
                applyDefaultCaptionStyle();
            }
        } else {
            applyDefaultCaptionStyle();
        }
    }

    void applyDefaultCaptionStyle() {
        // White bold text with a black outline on a transparent background.
        com.google.android.exoplayer2.ui.CaptionStyleCompat style = new com.google.android.exoplayer2.ui.CaptionStyleCompat(
                Color.WHITE,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                com.google.android.exoplayer2.ui.CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                Color.BLACK,
                Typeface.DEFAULT_BOLD
        );
        // Does nothing when the view has no subtitle view.
        SubtitleView subtitleView = playerView.getSubtitleView();
        if (subtitleView != null) {
            subtitleView.setStyle(style);
        }
    }

    /**
     * Caption size follows the orientation only outside picture-in-picture, where the size set by
     * setSmallCaptionSize must stay.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isInPipMode()) {
            applyCaptionSize(newConfig.orientation);
        }
    }

    /**
     * setTheme runs before super.onCreate and setContentView, so the layout inflates with the
     * player theme. The request is built first because its mode is applied even earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        playbackRequest = new PlaybackRequest(this);
        MediaUtils.applyMode(this, playbackRequest.mode);
        setTheme(StyleIds.playerTheme);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.playerActivity);
        // A data URI in the intent replaces the request's source. The title comes from the
        // MEDIA_TITLE_PARAM extra, or else from the display name passed through
        // PathCoder.toPlainName. Without data, the request is left as constructed.
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String title;
            if (getIntent().hasExtra("MEDIA_TITLE_PARAM")) {
                title = getIntent().getStringExtra("MEDIA_TITLE_PARAM");
            } else {
                title = PathCoder.toPlainName(MediaUtils.getDisplayName(this, uri));
            }
            playbackRequest.setSource(uri, getIntent().getType(), title);
        }
        coordinatorLayout
                = findViewById(ResIds.coordinatorLayout);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        playerView = findViewById(ResIds.playerView);
        // Next, previous, fast-forward and rewind buttons are hidden. Hide-on-touch and auto-show
        // are turned on.
        playerView.setShowNextButton(false);
        playerView.setShowPreviousButton(false);
        playerView.setShowFastForwardButton(false);
        playerView.setShowRewindButton(false);
        playerView.setControllerHideOnTouch(true);
        playerView.setControllerAutoShow(true);
        DefaultTimeBar timeBar = playerView.findViewById(ResIds.timeBar);
        timeBar.setBufferedColor(0x33FFFFFF);
        // The scrub cycle works as follows: onScrubStart resets seekPending and checks the start
        // position, onScrubMove keeps updating it, and onScrubStop removes the message.
        timeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                updatePositionError(position);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                playerView.setCustomErrorMessage(null);
            }

            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                seekPending = false;
                updatePositionError(position);
            }
        });
        FrameLayout controllerOverlay
                = playerView.findViewById(ResIds.controllerOverlay);
        // View.setOnApplyWindowInsetsListener needs API 20, hence both KITKAT_WATCH checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            controllerOverlay.setOnApplyWindowInsetsListener(PlayerActivity::applySystemWindowPadding);
        }
        View constraintRootView = playerView.findViewById(ResIds.controllerRoot);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            constraintRootView.setOnApplyWindowInsetsListener(this::applyInsets);
        }
        // pipParamsBuilder must exist before setPipAction, which reads it. The initial action
        // offers Play, with control type 1.
        if (isPipSupported()) {
            pipParamsBuilder = new PictureInPictureParams.Builder();
            setPipAction(DrawableIds.playIcon, "Play", 1,
                    1);
            pipButton = new ImageButton(this, null, 0, StyleIds.pipButtonStyle);
            pipButton.setImageResource(DrawableIds.pipIcon);
            pipButton.setOnClickListener(v -> PlayerActivity.this.enterPip(v));
            // Created hidden; initializePlayer passes true for streamed media.
            MediaUtils.setPipButtonShown(this, pipButton, false);
        }
        ImageButton modeButton = (ImageButton) getLayoutInflater().inflate(LayoutRes.modeButton, null);
        modeButton.setImageResource(playbackRequest.mode.iconResId);
        modeButton.setOnClickListener(v -> PlayerActivity.this.toggleMode(v));
        int messagePadding
                = getResources().getDimensionPixelOffset(StringIds.titlePadding);
        FrameLayout centerOverlay
                = playerView.findViewById(ResIds.centerOverlay);
        // Title overlay limited to one line and ellipsized at the end. It stays GONE until
        // initializePlayer sets the title for streamed media.
        messageView = new TextView(this);
        messageView.setBackgroundResource(DimenIds.overlayBackground);
        messageView.setTextColor(Color.WHITE);
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView.setPadding(messagePadding, messagePadding,
                messagePadding, messagePadding);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        messageView.setVisibility(View.GONE);
        messageView.setMaxLines(1);
        messageView.setEllipsize(TextUtils.TruncateAt.END);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            messageView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        }
        centerOverlay.addView(messageView);
        // Must exist before onStart, because initializePlayer adds it to the player.
        playerListener = new PlayerListener();
        brightnessController = new BrightnessController(this);
        int brightnessLevel = playbackRequest.brightnessLevel;
        // Only a non-negative saved level is restored; a negative value leaves the screen
        // brightness untouched.
        if (brightnessLevel >= 0) {
            brightnessController.brightnessLevel = brightnessLevel;
            brightnessController.setScreenBrightness(
                    brightnessController.brightnessFromLevel(brightnessLevel));
        }
        // The style is loaded first so that captionScale is set before refreshCaptionStyle
        // computes the size.
        loadCaptionStyle();
        refreshCaptionStyle();
        LinearLayout mainControls
                = playerView.findViewById(ResIds.mainControls);
        LinearLayout extraControls
                = playerView.findViewById(ResIds.extraControls);
        ImageButton subtitleButton
                = extraControls.findViewById(ResIds.subtitleButton);
        // The subtitle button is taken out of the extra controls for the top bar. It must leave
        // its parent first, because ViewGroup.addView throws for a child that still has one.
        extraControls.removeView(subtitleButton);
        mainControls.setVisibility(View.GONE);
        extraControls.setVisibility(View.GONE);
        FrameLayout topControls
                = playerView.findViewById(ResIds.topControls);
        HorizontalScrollView scrollView
                = (HorizontalScrollView) getLayoutInflater().inflate(LayoutRes.topButtonBar, null);
        LinearLayout buttonGroup
                = scrollView.findViewById(ResIds.buttonGroup);
        // Top bar order: the picture-in-picture button when supported, then the mode button, then
        // the subtitle button.
        if (isPipSupported()) {
            buttonGroup.addView(pipButton);
        }
        buttonGroup.addView(modeButton);
        buttonGroup.addView(subtitleButton);
        topControls.addView(scrollView);
        // View.setOnScrollChangeListener needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                PlayerActivity.this.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
            });
        }
        playerView.setControllerVisibilityListener(this::onControllerVisibilityChanged);
        configureStatusBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here. The pending indicator hide is cancelled, and
        // MediaUtils.adjustVolume gets the direction and whether this is a first press rather than
        // a key repeat.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            playerView.removeCallbacks(playerView.hideIndicatorTask);
            MediaUtils.adjustVolume(audioManager, playerView,
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP, event.getRepeatCount() == 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // The indicator hide is scheduled 800 ms after release. Together with the
            // removeCallbacks in onKeyDown, this keeps the indicator up while a key is held.
            playerView.postDelayed(playerView.hideIndicatorTask,
                    800L);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,
                                              Configuration config) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, config);
        // Entering picture-in-picture shrinks captions to the fixed small size and starts
        // listening for "media_control" broadcasts from the window actions.
        if (isInPictureInPictureMode) {
            setSmallCaptionSize();
            controlReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || !"media_control".equals(intent.getAction())) {
                        return;
                    }
                    // A missing extra reads as 0 and matches no case. 1 and 2 are the control
                    // types set by setPipAction.
                    int controlType = intent.getIntExtra("control_type", 0);
                    switch (controlType) {
                        case 1:
                            player.play();
                            break;
                        case 2:
                            player.pause();
                            break;
                    }
                }
            };
            registerReceiver(controlReceiver,
                    new IntentFilter(
                            "media_control"));
        } else {
            // On leaving, captions return to the orientation-based size.
            refreshCaptionStyle();
            // The null check skips unregistering when no receiver was registered.
            if (controlReceiver != null) {
                unregisterReceiver(controlReceiver);
                controlReceiver = null;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart rebuilds or reattaches the player; the matching onStop saves state and
        // releases it.
        initializePlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        releasePlayer();
    }

    /**
     * Requires both API 26 and the system picture-in-picture feature. onCreate, isInPipMode and
     * onIsPlayingChanged check it before using picture-in-picture calls.
     */
    boolean isPipSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /**
     * Insets listener for the controller root. It sets margins through applyWindowInsetsMargins
     * and returns the insets it received.
     */
    public WindowInsets applyInsets(View v, WindowInsets insets) {
        applyWindowInsetsMargins(v, insets);
        return insets;
    }

    /**
     * Listens to the shared player. It is added in initializePlayer and removed in releasePlayer.
     */
    private class PlayerListener implements Player.EventListener {

        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY) {
                Format format = player.getVideoFormat();
                // In VIDEO mode the orientation is locked to sensor portrait or sensor landscape,
                // following MediaUtils.isPortrait for the video format.
                if (format != null && playbackRequest.mode == MediaUtils.Mode.VIDEO) {
                    if (MediaUtils.isPortrait(format)) {
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
                if (startsAtZero) {
                    startsAtZero = false;
                    playerView.hideControllerNow();
                }
            }
            if (isMediaLoaded && state == Player.STATE_READY) {
                // The saved indexes are applied once per load, so a later choice is not undone.
                isMediaLoaded = false;
                if (playbackRequest.audioTrackIndex >= 0) {
                    overrideTrack(C.TRACK_TYPE_AUDIO, playbackRequest.audioTrackIndex);
                }
                // A saved text index must be below the current text group count; for example, with
                // 2 groups, index 2 is skipped. The audio index is checked only for being
                // non-negative.
                if (playbackRequest.textTrackIndex >= 0
                        && playbackRequest.textTrackIndex < getTrackGroupCount(C.TRACK_TYPE_TEXT)) {
                    overrideTrack(C.TRACK_TYPE_TEXT, playbackRequest.textTrackIndex);
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // An error is shown at once only while the controller is visible and fully shown.
            // Otherwise it waits in pendingError for onControllerVisibilityChanged.
            if (controlsVisible && controllerShown) {
                showPlayerError(error);
            } else {
                pendingError = error;
            }
        }

        @Override
        public void onIsPlayingChanged(boolean playWhenReady) {
            // The screen is kept on only while playing.
            playerView.setKeepScreenOn(playWhenReady);
            if (isPipSupported()) {
                // The picture-in-picture action offers the opposite of the current state: Pause,
                // type 2, while playing, and Play, type 1, otherwise.
                if (playWhenReady) {
                    PlayerActivity.this.setPipAction(DrawableIds.pauseIcon,
                            "Pause", 2, 2);
                } else {
                    PlayerActivity.this.setPipAction(DrawableIds.playIcon,
                            "Play", 1, 1);
                }
            }
        }
    }
}
