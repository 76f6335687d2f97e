/*
 * Keeps the Application and its default SharedPreferences in static fields so code without a
 * Context can reach them; init must run first, and both getters return null until it has.
 */
package app.core;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppContextHolder {

    private static Application application;
    private static SharedPreferences preferences;

    public static void init(Application app) {
        // Only the first init takes effect, so the preferences stay bound to the first Application
        // passed in.
        if (application != null) {
            return;
        }
        application = app;
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    public static Application getApplication() {
        return application;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        return application.getSharedPreferences(name, mode);
    }
}
