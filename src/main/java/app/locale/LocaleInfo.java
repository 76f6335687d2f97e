/*
 * Reads the primary locale from the Configuration captured at construction and its three-letter
 * ISO country code, falling back to Locale.getDefault() or an empty string when a lookup throws.
 */
package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import app.log.Logger;

import java.util.Locale;

public class LocaleInfo {
    private static final String TAG = "a";

    private Configuration configuration;

    public LocaleInfo(Context context) {
        this.configuration = context.getResources().getConfiguration();
    }

    public String getCountryCode() {
        try {
            // getISO3Country throws MissingResourceException when the country has no three-letter
            // code, which lands in the catch.
            return getLocale().getISO3Country();
        } catch (Exception e) {
            Logger.error(TAG, "Exception while getting country code", e);
            return "";
        }
    }

    public Locale getLocale() {
        try {
            // From API 24 the configuration holds a locale list, and entry 0 is the primary
            // locale; older releases expose one locale field.
            if (Build.VERSION.SDK_INT >= 24) {
                return this.configuration.getLocales().get(0);
            }
            return this.configuration.locale;
        } catch (Exception e) {
            Logger.error(TAG, "Exception while getting locale", e);
            return Locale.getDefault();
        }
    }
}
