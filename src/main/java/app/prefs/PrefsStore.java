/*
 * Wraps SharedPreferences. Each getter catches exceptions from the read, logs the key with the
 * default, and returns the default (parsed, for getInt). Integers are kept as strings, so putInt
 * and getInt go together, and every write goes through apply().
 */
package app.prefs;

import android.content.SharedPreferences;

import app.log.Logger;

import java.util.Set;

public class PrefsStore {
    private static final String TAG = "a";
    private SharedPreferences prefs;

    public PrefsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            // A key stored with another type makes getBoolean throw ClassCastException, which
            // lands in the fallback.
            return prefs.getBoolean(key, defaultValue);
        } catch (Exception e) {
            Logger.info(TAG, "Setting: " + key + " not set - using default value: " + defaultValue);
            return defaultValue;
        }
    }

    // Integers are stored as strings; a malformed default still throws.
    public int getInt(String key, String defaultValue) {
        try {
            // E.g. stored "12" returns 12; stored "abc" throws NumberFormatException and falls
            // back to the parsed default; a missing key parses the default directly.
            return Integer.valueOf(prefs.getString(key, defaultValue));
        } catch (Exception e) {
            Logger.info(TAG, "Setting: " + key + " not set - using default value: " + defaultValue);
            return Integer.valueOf(defaultValue);
        }
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        try {
            return prefs.getStringSet(key, defaultValue);
        } catch (Exception e) {
            Logger.info(TAG, "Setting: " + key + " not set - using default value: " + defaultValue);
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        try {
            return prefs.getString(key, defaultValue);
        } catch (Exception e) {
            Logger.info(TAG, "Setting: " + key + " not set - using default value: " + defaultValue);
            return defaultValue;
        }
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory values at once and writes to disk in the background
        // without reporting errors.
        editor.apply();
    }

    public void putInt(String key, int value) {
        // E.g. 5 is stored as "5", the form getInt reads back.
        putString(key, Integer.toString(value));
    }

    public void putStringSet(String key, Set<String> value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
