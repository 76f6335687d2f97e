/*
 * Reads boolean, string and formatted string resources through the Application in
 * AppContextHolder, so AppContextHolder.init must have run before any of these calls.
 */
package app.core;

public class ResourceUtils {

    public static boolean getBoolean(int resId) {
        return AppContextHolder.getApplication().getResources().getBoolean(resId);
    }

    public static String getString(int resId) {
        return AppContextHolder.getApplication().getResources().getString(resId);
    }
    public static String getFormattedString(int resId, Object... formatArgs) {
        return AppContextHolder.getApplication().getResources().getString(resId, formatArgs);
    }
}
