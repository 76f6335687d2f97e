/*
 * Static helpers that start activities or share intents: sharing the app, the three PIN screens,
 * settings and torrent details, plus sharing a torrent's magnet link. Each builds its intent from
 * the given Context or Activity and starts it at once; the result-returning variants need an
 * Activity for startActivityForResult.
 */
package app.torrent.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.newapp.NewAppChecker;
import app.share.IntentLauncher;
import app.update.UpdateNotifier;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.activity.PinEnterActivity;
import valnonix.apps.torrent.activity.SettingsActivity;
import valnonix.apps.torrent.activity.torrentdetails.TorrentDetailsActivity;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;

public class Navigator {

    /**
     * Prefers the stored URL of a newer app when UpdateNotifier reports one; otherwise builds the
     * store page link from this package name.
     */
    private static String getShareUrl(Context context) {
        NewAppChecker newAppChecker = new UpdateNotifier(context);

        return newAppChecker.isNewAppAvailable() ?
                newAppChecker.getStoredUrl() :
                "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Title, body and link are separate arguments to IntentLauncher.shareText, and the link comes
     * from getShareUrl.
     */
    public static void shareApp(Context context) {
        IntentLauncher.shareText(
                context,
                context.getString(R.string.mainMenuAppShare),
                context.getString(R.string.applicationShareText),
                getShareUrl(context));
    }


    public static void openPinSetup(Context context) {
        context.startActivity(PinEnterActivity.createSetupIntent(context));
    }

    /**
     * The result comes back to the activity's onActivityResult under requestCode.
     */
    public static void openPinSetupForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(PinEnterActivity.createSetupIntent(activity), requestCode);
    }

    public static void openPinUnlock(Context context) {
        context.startActivity(PinEnterActivity.createUnlockIntent(context));
    }

    public static void openPinChangeForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(PinEnterActivity.createChangeIntent(activity), requestCode);
    }


    public static void openSettings(Context context) {
        context.startActivity(SettingsActivity.createIntent(context));
    }

    public static void openTorrentDetails(Context context, TorrentId torrentId) {
        Intent torrentDetails = new Intent(context, TorrentDetailsActivity.class);
        // The key TORRENT_ID_PARAM is the contract with the details screen, which has to read the
        // same key.
        torrentDetails.putExtra("TORRENT_ID_PARAM", torrentId);

        context.startActivity(torrentDetails);
    }

    /**
     * magnetUri is passed as the shared link argument. The name is prefixed with the
     * localized label.
     */
    public static void shareText(Context context, String name, String magnetUri) {
        IntentLauncher.shareText(context,
                context.getResources().getString(R.string.torrentShareTxt),
                context.getResources().getString(R.string.torrentWithColonTxt) + " " + name,
                magnetUri);
    }
}
