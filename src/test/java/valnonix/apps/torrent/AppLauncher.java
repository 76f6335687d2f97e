/*
 * Starts the whole app on the Robolectric host and saves a picture of its first screen, run as a
 * test so the runner provides the Android environment. Networks are cleared and shared storage is
 * reported mounted before the activity starts, because MasterActivity acts on both at start. The
 * screen is drawn into a bitmap after three seconds of main-looper time and written as PNG.
 */
package valnonix.apps.torrent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import valnonix.apps.torrent.activity.MasterActivity;

/**
 * The README's start command: Robolectric, the app's host here, starts MyApplication and
 * MasterActivity, lets the main looper run a few seconds and writes the window to a PNG file
 * (-Dscreenshot=path, target/screenshot.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {
    /**
     * Not a check: the method asserts nothing and only fails when the app's start or the file
     * write throws.
     */
    @Test
    public void start() throws Exception {
        // Offline, so the start makes no new-app check over the network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        // Shared storage is mounted, as on a device; the host otherwise reports it removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The window takes its size from the qualifiers above, 360 by 640 dp, and native graphics
        // mode lets the later draw call render real pixels.
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        // Three seconds of looper time let posted start-up work and animations finish before the
        // picture is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View window = activity.getWindow().getDecorView();
        // The bitmap matches the decor view, which holds the whole window including its bars.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The output folder must exist already; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
