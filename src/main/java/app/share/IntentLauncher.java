/*
 * Builds Android intents that view URLs or local files and share text, starts them with the given
 * Context, and shows a short toast instead of letting a missing handler throw. Each public method
 * calls a private builder and then startActivity, catching ActivityNotFoundException. Where a MIME
 * type is needed, it comes from the file or URL extension through MimeUtils. The error text is
 * picked from the extension, with a video-specific message for video types. The only shared state
 * is the constant targetPackage.
 */
package app.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.core.AppStrings;
import app.file.FileTypes;
import app.file.FileUtils;
import app.file.UriUtils;
import app.mime.MimeUtils;
import app.url.UrlParser;

import java.io.File;

public class IntentLauncher {

    /**
     * This is always null, so openInDefaultApp never restricts its intent to a package and the
     * system picks any matching handler.
     */
    private static final String targetPackage = null;

    //--------------------------------------------------------------
    // Intent builders -----------------------------------

    // share intent builder
    private static Intent buildShareIntent(String title, String url) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        i.putExtra(Intent.EXTRA_TEXT, url);
        return i;
    }

    // view intent builder
    private static Intent buildViewIntent(String url) {
        return buildViewIntentForPackage(url, null);
    }

    private static Intent buildViewIntentForPackage(String url, String pack) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A null package leaves the intent implicit, so any app able to view the URI may receive
        // it.
        if (pack != null) i.setPackage(pack);
        return i;
    }

    // view intent with mime type determined by file extension
    private static Intent buildMimeViewIntent(String url) {
        // Unlike buildUriViewIntent, this returns an intent even when the extension has no known
        // MIME type; that intent then carries neither data nor type.
        Intent i = new Intent(Intent.ACTION_VIEW);
        String extension = UrlParser.getFileExtension(url);
        String mime = MimeUtils.mimeFromExtension(extension);
        if (mime != null) {
            i.setDataAndType(Uri.parse(url), mime);
        }
        return i;
    }

    private static int fileErrorMessage(File f) {
        String ext = FileUtils.getExtensionWithoutDot(f.getName());
        return mimeErrorMessage(ext);
    }

    private static int mimeErrorMessage(String ext) {
        // A video extension gives cannotPlayVideo; every other extension, including an unknown
        // one, gives cannotOpenFile.
        return FileTypes.isVideo(ext) ? AppStrings.cannotPlayVideo : AppStrings.cannotOpenFile;
    }

    private static Intent buildFileViewIntent(Context c, File f, String ext) {
        String mime = MimeUtils.mimeFromExtension(ext);
        // A null here makes openFileOfType show the error toast instead of starting an activity.
        if (mime == null) return null;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the receiving app read the URI that UriUtils.getUriForFile returns
        // for this file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(UriUtils.getUriForFile(c, f), mime);
        return intent;
    }

    // view intent with explicitly set mime type, null if the mime type is unknown
    private static Intent buildUriViewIntent(String url) {
        String extension = UrlParser.getFileExtension(url);
        String mime = MimeUtils.mimeFromExtension(extension);
        // A null here makes openUriView show its toast without calling startActivity.
        if (mime == null) return null;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(url), mime);
        return i;
    }


    //--------------------------------------------------------------
    // Open file ----------------------------------------

    public static void openFile(Context c, File file) {
        try {
            String ext = FileUtils.getExtensionWithoutDot(file.getName());

            openFileOfType(c, file, ext);
        } catch (android.content.ActivityNotFoundException e) {
            // This is reached when openFileOfType finds a MIME type but no app handles it; the
            // message is chosen from the extension in the same way as for an unknown type.
            Toast.makeText(c, fileErrorMessage(file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Open file with known extension
     * @param c the context
     * @param f the file
     * @param ext file extension, without dot
     */
    private static void openFileOfType(Context c, File f, String ext) {
        Intent viewIntent = buildFileViewIntent(c, f, ext);
        if (viewIntent != null) {
            c.startActivity(viewIntent);
        } else {
            Toast.makeText(c, mimeErrorMessage(ext), Toast.LENGTH_SHORT).show();
        }
    }


    //--------------------------------------------------------------
    // Open URL ------------------------------------------

    /**
     * Opens the uri in an app that opens the website, displays a toast if not found
     * @param c the context
     * @param url valid url
     * @return if it succeeded in opening the url
     */
    public static boolean openUrl(Context c, String url) {
        try {
            Intent vi = buildViewIntent(url);
            // A missing handler lands in the catch, so callers get false along with the toast.
            c.startActivity(vi);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(c, AppStrings.cannotOpenUrl, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public static void openLink(Context c, String url) {
        // Market links go through openUrl with its cannotOpenUrl toast, and all other links go
        // through openInDefaultApp with its noAppForLink toast. Both start the same package-less
        // view intent, so only the toast text differs.
        if (UrlParser.isMarketUrl(url)) {
            openUrl(c, url);
        } else {
            openInDefaultApp(c, url);
        }
    }

    public static void openUrlWithMime(Context c, String url) {
        try {
            Intent vi = buildMimeViewIntent(url);
            // SecurityException is caught as well, so a permission failure from startActivity
            // shows the same type-based toast as a missing handler.
            c.startActivity(vi);
        } catch (android.content.ActivityNotFoundException | SecurityException e) {
            // if it fails, show an error matching the file type
            String extension = UrlParser.getFileExtension(url);
            Toast.makeText(c, mimeErrorMessage(extension), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean openInDefaultApp(Context c, String url) {
        if (!tryOpenUrl(c, url, targetPackage)) {
            Toast.makeText(c, AppStrings.noAppForLink, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Opens the url with given package, returns if it succeeded.
     * Doesn't display a toast.
     */
    private static boolean tryOpenUrl(Context c, String url, String pack) {
        try {
            Intent vi = buildViewIntentForPackage(url, pack);
            c.startActivity(vi);
            return true;
        } catch (android.content.ActivityNotFoundException ignored) {
            return false;
        }
    }


    //--------------------------------------------------------------
    // Share ---------------------------------------------

    public static void shareText(Context c, String title, String text, String url) {
        // The title heads the chooser, text becomes the share subject and url becomes the shared
        // body.
        showShareChooser(c, title, text, url);
    }

    // opens a share intent
    public static void showShareChooser(Context c, String title, String text, String url) {
        try {
            // The text argument fills the builder's title parameter, so it ends up in
            // EXTRA_SUBJECT while url goes to EXTRA_TEXT.
            Intent si = buildShareIntent(text, url);
            // The chooser makes the system show an app picker headed by title instead of going
            // straight to a default app.
            c.startActivity(Intent.createChooser(si, title));
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(c, AppStrings.cannotShare, Toast.LENGTH_SHORT).show();
        }
    }


    //--------------------------------------------------------------
    // Open URI view -------------------------------------

    // opens the url in a viewer for its mime type
    public static void openUriView(Context c, String url) {
        try {
            Intent vi = buildUriViewIntent(url);
            // An unknown MIME type and a missing handler both show cannotPlayVideo, whatever kind
            // of file the URL points to.
            if (vi == null) {
                Toast.makeText(c, AppStrings.cannotPlayVideo, Toast.LENGTH_SHORT).show();
                return;
            }
            c.startActivity(vi);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(c, AppStrings.cannotPlayVideo, Toast.LENGTH_SHORT).show();
        }
    }
}
