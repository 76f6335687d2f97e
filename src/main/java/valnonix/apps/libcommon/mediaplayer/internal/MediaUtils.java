/*
 * Static helpers for the player screen. They cover seek and position labels, volume with a
 * LoudnessEnhancer boost past the stream maximum, system bar flags, subtitle MIME type and
 * language taken from a file name, content display names, video rotation, and orientation modes.
 * The boost level is static, so every adjustVolume call in the process shares it. The boost only
 * acts on the enhancer held in PlayerActivity's static field, which must be set before a boost can
 * start. Modes cycle through nextMode and take effect through applyMode.
 */
package valnonix.apps.libcommon.mediaplayer.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Formatter;
import java.util.Locale;

import app.R;
import app.file.FileUtils;
import app.insets.PlayerActivity;
import app.mime.MimeUtils;

public final class MediaUtils {

    /**
     * VIDEO turns the screen to the video's shape once its format is known; SENSOR follows the
     * device.
     */
    public enum Mode {
        /**
         * VIDEO asks for landscape, either way up, by the sensor; SENSOR lets the sensor choose
         * any orientation. iconResId is the button icon for the mode.
         */
        VIDEO(R.drawable.ic_mode_video, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE),
        SENSOR(R.drawable.ic_mode_sensor, ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        public final int iconResId;
        final int orientation;

        Mode(int iconResId, int orientation) {
            this.iconResId = iconResId;
            this.orientation = orientation;
        }
    }

    /**
     * Volume steps past the stream maximum raise the LoudnessEnhancer gain, 200 mB a step up to 10.
     */
    private static int boostLevel = 0;

    private MediaUtils() {
    }

    /**
     * Uses the system display density, so the result is unrounded: 8 dp at density 2.75 gives
     * 22.0.
     */
    public static float dpToPx(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * A seek offset with its sign, for example "+0:05" or "-1:10".
     */
    public static String formatTime(long deltaMs) {
        return (deltaMs < 0 ? "-" : "+") + formatPosition(Math.abs(deltaMs));
    }

    public static String formatPosition(long positionMs) {
        // Integer division drops the milliseconds. 65999 ms gives "1:05". 3725000 ms passes the
        // hour test and gives "1:02:05", with the hours not padded.
        long seconds = positionMs / 1000;
        Formatter formatter = new Formatter(Locale.getDefault());
        if (seconds >= 3600) {
            return formatter.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60).toString();
        }
        return formatter.format("%d:%02d", seconds / 60, seconds % 60).toString();
    }

    public static boolean isVolumeZero(AudioManager audioManager) {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * At the stream maximum a raise goes on into the boost only when canBoost is set or a boost
     * is already on; a lower step takes the boost off first. The level shows in the indicator.
     */
    public static void adjustVolume(AudioManager audioManager, CustomStyledPlayerView view,
                                    boolean raise, boolean canBoost) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example with a maximum of 15: at volume 15, a raise with canBoost set takes the boost
        // from 0 to 1, and further raises stop at 10. Without an enhancer, or with no boost on and
        // canBoost false, the raise falls through to the stream call instead.
        if (raise && volume >= max && PlayerActivity.loudnessEnhancer != null
                && (canBoost || boostLevel > 0)) {
            boostLevel = Math.min(boostLevel + 1, 10);
        } else if (!raise && boostLevel > 0) {
            boostLevel--;
        } else {
            // Flag 0 shows no system volume panel. The volume is read again so the indicator shows
            // the level the system actually set.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    raise ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        if (PlayerActivity.loudnessEnhancer != null) {
            // The gain is in millibels, so level 3 gives 600.
            PlayerActivity.loudnessEnhancer.setTargetGain(boostLevel * 200);
            PlayerActivity.loudnessEnhancer.setEnabled(boostLevel > 0);
        }
        view.setIconVolume(volume > 0);
        view.setHighlight(boostLevel > 0);
        // The indicator shows the sum of the stream volume and the boost, so volume 15 with boost
        // 2 reads " 17".
        view.setCustomErrorMessage(" " + (volume + boostLevel));
    }

    public static void showSystemBars(CustomStyledPlayerView view) {
        // The layout flags keep the content drawn behind the bars, so showing or hiding the bars
        // does not resize the player.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void hideSystemBars(CustomStyledPlayerView view) {
        // With IMMERSIVE_STICKY, a swipe shows the bars only for a moment and does not clear these
        // flags.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isLocalUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A URI with no scheme, such as a bare path, counts as local.
        return scheme == null || "file".equals(scheme) || "content".equals(scheme);
    }

    private static String getExtension(Uri uri) {
        String name = uri.getLastPathSegment();
        // Lowercasing with the root locale lets "SRT" match regardless of the device language.
        // With no last segment the extension is "", which takes the default case.
        return name == null ? "" : FileUtils.getExtensionWithoutDot(name).toLowerCase(Locale.ROOT);
    }

    /**
     * Subtitle types by file extension; others as the system maps them.
     */
    public static String getMimeType(Uri uri) {
        String extension = getExtension(uri);
        switch (extension) {
            case "srt":
                return MimeTypes.APPLICATION_SUBRIP;
            case "ssa":
            case "ass":
                return MimeTypes.TEXT_SSA;
            case "vtt":
                return MimeTypes.TEXT_VTT;
            case "ttml":
            case "dfxp":
            case "xml":
                return MimeTypes.APPLICATION_TTML;
            default:
                return MimeUtils.mimeFromExtension(extension);
        }
    }

    /**
     * The language tag before the extension, as in "movie.en.srt"; null without one.
     */
    public static String getLanguage(Uri uri) {
        String name = uri.getLastPathSegment();
        String[] parts = name == null ? new String[0] : name.split("\\.");
        // For example, "movie.en.srt" gives "en". "movie.srt" has fewer than three parts and
        // "film.english.srt" has a tag longer than three characters, so both give null.
        if (parts.length < 3 || parts[parts.length - 2].length() > 3) {
            return null;
        }
        return parts[parts.length - 2];
    }

    public static String getDisplayName(Context context, Uri uri) {
        // A null cursor, an empty cursor or a RuntimeException from the resolver all fall back to
        // the last path segment.
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException ignored) {
            }
        }
        return uri.getLastPathSegment();
    }

    public static void setPipButtonShown(Activity activity, ImageButton button, boolean shown) {
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public static boolean isRotated(Format format) {
        return format.rotationDegrees == 90 || format.rotationDegrees == 270;
    }

    public static boolean isPortrait(Format format) {
        // The size is before rotation: 1920x1080 rotated 90 degrees has width greater than height,
        // so it counts as portrait.
        return isRotated(format) ? format.width > format.height : format.height > format.width;
    }

    public static Mode nextMode(Mode mode) {
        // Wraps by ordinal, so VIDEO gives SENSOR and SENSOR gives VIDEO.
        return Mode.values()[(mode.ordinal() + 1) % Mode.values().length];
    }

    public static void applyMode(Activity activity, Mode mode) {
        activity.setRequestedOrientation(mode.orientation);
    }
}
