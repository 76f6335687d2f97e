/*
 * Holds the player's last source and settings. The constructor loads them from the private
 * "playback" preferences, and they are written back only when save is called. setSource decides
 * what to reset, the other setters each replace one value, and mode is changed through its public
 * field.
 */
package valnonix.apps.libcommon.mediaplayer.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The player's state, kept in preferences so that playback resumes where it stopped. A new source
 * starts at 0 with no subtitle and default tracks; the same source keeps its position.
 */
public class PlaybackRequest {
    private final SharedPreferences prefs;
    public Uri uri;
    public Uri subtitleUri;
    public String mimeType;
    public String title;
    public long startPosition;
    public MediaUtils.Mode mode;
    public int brightnessLevel;
    public int audioTrackIndex;
    public int textTrackIndex;

    public PlaybackRequest(Context context) {
        prefs = context.getSharedPreferences("playback", Context.MODE_PRIVATE);
        uri = parse(prefs.getString("uri", null));
        subtitleUri = parse(prefs.getString("subtitleUri", null));
        mimeType = prefs.getString("mimeType", null);
        title = prefs.getString("title", null);
        startPosition = prefs.getLong("startPosition", 0);
        // Mode defaults to VIDEO. A saved name that matches no constant makes valueOf throw, so
        // renaming a Mode constant breaks state saved earlier.
        mode = MediaUtils.Mode.valueOf(prefs.getString("mode", MediaUtils.Mode.VIDEO.name()));
        // -1 is the value when nothing was saved, and setSource puts both track indexes back to
        // -1.
        brightnessLevel = prefs.getInt("brightnessLevel", -1);
        audioTrackIndex = prefs.getInt("audioTrackIndex", -1);
        textTrackIndex = prefs.getInt("textTrackIndex", -1);
    }

    private static Uri parse(String text) {
        return text == null ? null : Uri.parse(text);
    }

    public void setSource(Uri uri, String mimeType, String title) {
        // The uri argument must not be null, because equals is called on it. Passing the saved uri
        // again keeps the subtitle, position and tracks so playback resumes, while the mime type
        // and title are replaced either way.
        if (!uri.equals(this.uri)) {
            this.uri = uri;
            subtitleUri = null;
            startPosition = 0;
            audioTrackIndex = -1;
            textTrackIndex = -1;
        }
        this.mimeType = mimeType;
        this.title = title;
    }

    public void setStartPosition(long position) {
        startPosition = position;
    }

    public void setBrightnessLevel(int level) {
        brightnessLevel = level;
    }

    public void setAudioTrackIndex(int index) {
        audioTrackIndex = index;
    }

    public void setTextTrackIndex(int index) {
        textTrackIndex = index;
    }

    public void save() {
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // null string removes its key, which reads back as null.
        prefs.edit()
                .putString("uri", uri == null ? null : uri.toString())
                .putString("subtitleUri", subtitleUri == null ? null : subtitleUri.toString())
                .putString("mimeType", mimeType)
                .putString("title", title)
                .putLong("startPosition", startPosition)
                .putString("mode", mode.name())
                .putInt("brightnessLevel", brightnessLevel)
                .putInt("audioTrackIndex", audioTrackIndex)
                .putInt("textTrackIndex", textTrackIndex)
                .apply();
    }
}
