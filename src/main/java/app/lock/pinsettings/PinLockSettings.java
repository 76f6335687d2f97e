/*
 * Reads the pin-lock enabled flag and timeout from the app's default preferences through
 * PrefsStore, with defaults from resources loaded once at class initialisation.
 * AppContextHolder.init must therefore have run before this class is first touched.
 */
package app.lock.pinsettings;

import app.core.AppStrings;
import app.shared.core.BoolRes;
import app.core.AppContextHolder;
import app.core.ResourceUtils;
import app.prefs.PrefsStore;

public class PinLockSettings {

    private static final PrefsStore prefs = new PrefsStore(AppContextHolder.getPreferences());

    private static final boolean defaultEnabled = ResourceUtils.getBoolean(BoolRes.pinLockEnableDefault);
    private static final String defaultTimeout = ResourceUtils.getString(AppStrings.pinLockTimeoutDefault);

    public static boolean isDisabled() {
        return !isEnabled();
    }

    public static boolean isEnabled() {
        return prefs.getBoolean("pinLockEnable", defaultEnabled);
    }

    // Timeout is stored in seconds
    public static int getTimeoutMillis() {
        // The default is a string resource handed to PrefsStore.getInt; a stored 30 becomes 30 *
        // 1000 = 30000 ms.
        int timeout = prefs.getInt("pinLockTimeout", defaultTimeout);
        return 1000 * timeout;
    }
}
