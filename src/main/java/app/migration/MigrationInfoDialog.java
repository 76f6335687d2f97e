/*
 * Builds the dialog that explains importing from the old download folder, with a checkbox that
 * stops it from appearing again. The checkbox callback stores its state through MigrationInfoState
 * in a private preferences file. shouldShowMigrationInfo reads the same key back, so callers check
 * it before creating the dialog.
 */
package app.migration;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.dialog.Dialogs;
import app.prefs.PrefsStore;
import app.torrent.status.AlbumPaths;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;

public class MigrationInfoDialog {
    public static AlertDialog createMigrationInfoDialog(
            final Context context,
            final int titleId,
            final DialogInterface.OnClickListener positiveButtonListener)
    {
        // A titleId of -1 gives a dialog with no title; the summary is formatted with the default
        // album name, and the negative button only closes the dialog.
        return Dialogs.buildCheckboxDialog(
                context,
                -1,
                titleId == -1 ? null : context.getString(titleId),
                context.getString(R.string.migrationInfoDialogSummary, AlbumPaths.getDefaultAlbumName()),
                context.getString(R.string.importButton),
                context.getString(R.string.cancelButton),
                positiveButtonListener,
                new Dialogs.NoOpClickListener(),
                checked -> MigrationInfoState.setDontShowAgain(checked));
    }

    public static boolean shouldShowMigrationInfo()
    {
        return !MigrationInfoState.isDontShowEnabled();
    }

    private static class MigrationInfoState {

        /**
         * Opened once, when MigrationInfoState is first used, so the application instance must
         * exist by then.
         */
        private static final PrefsStore prefs;
        static {
            prefs = new PrefsStore(MyApplication.getInstance()
                    .getSharedPreferences("oldPublicDownloadDirectoryMigrationDialogStateSettings", Context.MODE_PRIVATE));
        }

        private static final String SHOW_AGAIN_PREFS_KEY = "dontShowMigrationInfoDialog";

        public static void setDontShowAgain(boolean dontShowAgain)
        {
            prefs.putBoolean(SHOW_AGAIN_PREFS_KEY, dontShowAgain);
        }

        public static boolean isDontShowEnabled()
        {
            // Defaults to false, so the dialog keeps showing until the checkbox has been stored as
            // checked.
            return prefs.getBoolean(SHOW_AGAIN_PREFS_KEY, false);
        }
    }
}
