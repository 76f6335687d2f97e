/*
 * Turns a File into a Uri to hand out: from API 24 a FileProvider content Uri with authority
 * "<package>.fileProvider", earlier a plain file Uri.
 */
package app.file;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class UriUtils {
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = String.format("%s.fileProvider", context.getApplicationContext().getPackageName());
            return FileProvider.getUriForFile(context.getApplicationContext(), authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }
}
