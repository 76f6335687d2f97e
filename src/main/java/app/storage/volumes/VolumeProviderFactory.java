/*
 * Chooses one VolumeProvider by API level, checking from the newest down. API 30 and up, 23 to 29,
 * 21 to 22, 19 to 20, and older each get their own class, all sharing a newly made VolumeLocator.
 * Only the Marshmallow provider also takes the Context, for its permission check.
 */
package app.storage.volumes;

import android.content.Context;
import android.os.Build;

import app.storage.volumes.impl.Android11VolumeProvider;
import app.storage.volumes.impl.KitKatVolumeProvider;
import app.storage.volumes.impl.LegacyVolumeProvider;
import app.storage.volumes.impl.LollipopVolumeProvider;
import app.storage.volumes.impl.MarshmallowVolumeProvider;

public class VolumeProviderFactory {

    public static VolumeProvider create(Context context) {
        VolumeLocator locator = new VolumeLocator(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new Android11VolumeProvider(locator);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new MarshmallowVolumeProvider(context, locator);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new LollipopVolumeProvider(locator);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new KitKatVolumeProvider(locator);
        } else {
            return new LegacyVolumeProvider(locator);
        }
    }
}
