/*
 * Checks the video player screen end to end under Robolectric: each test writes a clip into the
 * cache folder, opens PlayerActivity on it with a view intent, and polls until the player reaches
 * a state. The player and the error snackbar are static fields of PlayerActivity, so every test
 * reads them after open() and the @After method resets them. Without a shadow H.264 decoder the
 * host has none, so only the first test can decode frames. The subtitle test also relies on the
 * saved-state preferences naming the same cache file that open() writes.
 */
package app.insets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import app.core.ResIds;

/**
 * player/portrait.mp4 is a 3 s, 16x32 H.264 clip with a key frame every 0.5 s, made with ffmpeg
 * from its lavfi colour source.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Set by open() or by a test that builds the activity itself, and left null if a test fails
     * before that; close() uses it to tear the activity down.
     */
    private ActivityController<PlayerActivity> controller;

    @After
    public void close() {
        // Null when the test failed before an activity was built, so there is nothing to pause or
        // destroy.
        if (controller != null) {
            controller.pause().stop().destroy();
            // The snackbar is static, so a stale one would satisfy the next test's wait for a
            // shown snackbar at once.
            PlayerActivity.snackbar = null;
        }
        // The decoder lists found for a clip outlive the test that added its decoder.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /**
     * Always writes to the same clip.mp4 path, overwriting the last test's file; setup() runs
     * create, start and resume before returning the activity.
     */
    private PlayerActivity open(byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(file.toPath(), content);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "video/mp4")
                .putExtra("MEDIA_TITLE_PARAM", "Clip");
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Reads the clip from the test classpath; a missing resource gives a null stream and fails
     * here with a NullPointerException.
     */
    private static byte[] clip() throws Exception {
        try (InputStream in = PlayerActivityTest.class.getResourceAsStream("/player/portrait.mp4")) {
            return in.readAllBytes();
        }
    }

    /** Runs the main looper, with the player's own thread going on beside it, for at most 10 s. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper clock by 10 ms and sleeps 10 ms of real time so the player's
        // playback thread can advance; 1000 rounds bound the wait at about 10 s of each.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Fails the test when the condition never held within the rounds, rather than returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void opensVideoAndReadsItsFormatAndDuration() throws Exception {
        // A pass-through H.264 decoder, as the host has none.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MimeTypes.VIDEO_H264, 16, 32))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        // The codec config copies each input buffer straight to the output, so frames pass through
        // undecoded but with the sizes the player expects.
        ShadowMediaCodec.addDecoder("avc.decoder", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        PlayerActivity activity = open(clip());
        runUntil(() -> PlayerActivity.player.getPlaybackState() == Player.STATE_READY);

        // 3000 ms matches the 3 s clip, and height 32 its 16x32 frame.
        assertEquals(3000, PlayerActivity.player.getDuration());
        assertEquals(32, PlayerActivity.player.getVideoFormat().height);
        // The clip is taller than wide, and the screen is expected to ask for sensor portrait in
        // that case.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void horizontalSwipeSeeksForward() throws Exception {
        PlayerActivity activity = open(clip());
        runUntil(() -> PlayerActivity.player.getPlaybackState() == Player.STATE_READY);
        View playerView = activity.findViewById(ResIds.playerView);
        long before = PlayerActivity.player.getCurrentPosition();

        long down = SystemClock.uptimeMillis();
        // Swipes along the vertical middle of the player view so the gesture is horizontal only.
        float y = playerView.getHeight() / 2f;
        playerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, y, 0));
        // Ten moves of 12 px, 20 ms apart, take the finger from x=60 to x=180: 120 px to the right
        // over 240 ms.
        for (int i = 1; i <= 10; i++) {
            playerView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 60 + i * 12, y, 0));
        }
        playerView.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, 180, y, 0));

        // The swipe must move playback forward by at least one second from where it was before the
        // gesture.
        assertTrue(PlayerActivity.player.getCurrentPosition() >= before + 1000);
    }

    @Test
    public void hiddenVideoPlaysUnderItsPlainName() throws Exception {
        // The leading hidden-file part of the name should be dropped from the shown title; the
        // content is not a video, since only the title is checked.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), ".plc_hidden.mp4");
        Files.write(file.toPath(), "not a video".getBytes());
        // Built without the title extra, so the name shown can only come from the file itself.
        controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "video/mp4")).setup();

        FrameLayout overlay = controller.get().findViewById(ResIds.centerOverlay);
        // The title is expected as the last child of the centre overlay.
        assertEquals("hidden.mp4", ((TextView) overlay.getChildAt(overlay.getChildCount() - 1)).getText().toString());
    }

    @Test
    public void unplayableFileShowsErrorSnackbar() throws Exception {
        open("not a video".getBytes());
        // The snackbar is checked only when not null, as it stays null until the player reports an
        // error.
        runUntil(() -> PlayerActivity.snackbar != null && PlayerActivity.snackbar.isShownOrQueued());

        assertNotNull(PlayerActivity.player.getPlayerError());
    }

    @Test
    public void subtitlesTurnedOffStayOffAfterASeek() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File subtitle = new File(cache, "clip.srt");
        // One cue covering the whole 3 s clip.
        Files.write(subtitle.toPath(), "1\n00:00:00,000 --> 00:00:03,000\nHello\n".getBytes());
        // The saved state of this clip: its subtitle file, shown.
        RuntimeEnvironment.getApplication().getSharedPreferences("playback", Context.MODE_PRIVATE).edit()
                .putString("uri", Uri.fromFile(new File(cache, "clip.mp4")).toString())
                .putString("subtitleUri", Uri.fromFile(subtitle).toString())
                .putInt("textTrackIndex", 0).commit();
        // The saved uri points to the same clip.mp4 that open() writes, so the activity takes the
        // saved subtitle and text track as its own.
        open(clip());
        runUntil(() -> PlayerActivity.player.getPlaybackState() == Player.STATE_READY);
        DefaultTrackSelector selector = (DefaultTrackSelector) PlayerActivity.player.getTrackSelector();
        int text = 0;
        // Finds the text renderer's index; the loop assumes one exists and would run past the
        // renderer count otherwise.
        while (selector.getCurrentMappedTrackInfo().getRendererType(text) != C.TRACK_TYPE_TEXT) {
            text++;
        }
        // What the controller's subtitle "Off" entry does.
        selector.setParameters(selector.buildUponParameters().clearSelectionOverrides(text).setRendererDisabled(text, true));

        // The seek makes the activity see a new state; afterwards the idle runs main-thread work
        // posted by the seek before the renderer is checked.
        PlayerActivity.player.seekTo(1000);
        runUntil(() -> PlayerActivity.player.getPlaybackState() == Player.STATE_READY);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(selector.getParameters().getRendererDisabled(text));
    }
}
