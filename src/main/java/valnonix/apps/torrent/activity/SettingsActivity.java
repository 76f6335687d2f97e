/*
 * Hosts a SettingsFragment that inflates R.xml.settings and calls back into bindPreferences to
 * attach the folder, PIN switch and PIN change handlers. While resumed, the activity hears every
 * shared preference change and routes each known key to DownloadController, TorrentCommander, the
 * media scanner or PinController. Folder moves go through the ChoiceHost methods: saveChoice
 * records the old root and stores the new one, options builds the move from both, and
 * requestConfirm parks the move until the storage permission result arrives. onSuccess or onError
 * then reports the outcome.
 */
package valnonix.apps.torrent.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import app.activity.PreferenceNavigator;
import app.device.permission.PermissionRequester;
import app.launch.PinController;
import app.prefs.AppPreferences;
import app.torrent.status.AlbumPaths;
import app.dialog.ChoiceDialog;
import app.lock.pinsettings.PinLockSettings;
import app.lock.recovery.RecoveryDialogs;

import java.util.Collections;
import java.util.List;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.dm.DownloadController;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;

/**
 * Settings screen. Changed values reach the services and the PIN lock through the shared
 * preferences listener; the download folder row opens ChoiceDialog with this activity as host.
 */
public class SettingsActivity extends AppCompatActivity implements ChoiceDialog.ChoiceHost,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * A successful result under this code makes onActivityResult show the recovery-question setup.
     * REQUEST_PIN_CHANGE is only passed along, and its result is ignored.
     */
    private static final int REQUEST_PIN_CREATE = 1;
    private static final int REQUEST_PIN_CHANGE = 2;

    /**
     * Null until saveChoice has run. After that it is the source folder of the single move that
     * options returns.
     */
    private String previousDirectory;
    /**
     * Holds the move callback while the storage permission is requested.
     * onRequestPermissionsResult runs it at most once and then clears it.
     */
    private ChoiceDialog.Done pendingExport;
    /**
     * Kept so onSuccess can refresh the summary, and pinLockPreference so onResume can uncheck it.
     * Both stay null when the XML lacks the key, which every use checks.
     */
    private Preference directoryPreference;
    private SwitchPreferenceCompat pinLockPreference;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The cast below ties SettingsFragment to SettingsActivity, and any other host throws
            // ClassCastException. bindPreferences must run after the XML is inflated, because
            // findPreference needs the rows to exist.
            setPreferencesFromResource(R.xml.settings, rootKey);
            ((SettingsActivity) requireActivity()).bindPreferences(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceNavigator.setupPreferences(this, R.layout.settings_activity, new SettingsFragment());
    }

    /**
     * Every fragment built in onCreate or onPreferenceStartScreen calls this. The two remembered
     * preferences therefore point at the latest screen that has those rows, and a screen without
     * them leaves the older references in place.
     */
    private void bindPreferences(PreferenceFragmentCompat fragment) {
        Preference directory = fragment.findPreference("downloadDirectoryRoot");
        if (directory != null) {
            directoryPreference = directory;
            directory.setSummary(AppPreferences.getDownloadDirectoryRoot());
            directory.setOnPreferenceClickListener(preference -> {
                new ChoiceDialog(this, MyApplication.getInstance().getMediaScanner(), this, true).show();
                return true;
            });
        }
        SwitchPreferenceCompat pinLock = fragment.findPreference("pinLockEnable");
        if (pinLock != null) {
            pinLockPreference = pinLock;
            // Turning the lock off asks for the PIN first; the switch follows once it is removed.
            pinLock.setOnPreferenceChangeListener((preference, enable) -> {
                // When no PIN is required, returning true lets the switch go off. The stored
                // change then reaches onSharedPreferenceChanged and ends in onPinLockChanged
                // disposing the lock manager.
                if (!(Boolean) enable && PinController.isPinRequired()) {
                    PinController.showPinRemoval(this);
                    return false;
                }
                return true;
            });
        }
        Preference pinChange = fragment.findPreference("pinLockChange");
        if (pinChange != null) {
            pinChange.setOnPreferenceClickListener(preference -> {
                PinController.requestPinChange(this, REQUEST_PIN_CHANGE);
                return true;
            });
        }
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen screen) {
        // A nested screen opens as a fresh SettingsFragment rooted at that screen's key. Returning
        // true tells the preference library the request was handled.
        PreferenceNavigator.showPreferenceRoot(this, new SettingsFragment(), screen.getKey());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return PreferenceNavigator.handleHomeClick(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before the check below matters. setChecked(false) persists the value, so the
        // change comes back through onSharedPreferenceChanged, and onPinLockChanged then disposes
        // the lock manager.
        MyApplication.getInstance().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // A lock without a PIN (removed on the PIN screen, or never created) is switched off.
        if (pinLockPreference != null && PinLockSettings.isEnabled() && !PinController.isPinRequired()) {
            pinLockPreference.setChecked(false);
        }
    }

    @Override
    protected void onPause() {
        // Changes made while another screen is in front, such as the PIN screen, are not relayed
        // from here. onResume reconciles the PIN switch afterwards instead.
        MyApplication.getInstance().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * The services read the new values themselves; TorrentService also listens for its own keys.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Newer Android versions report a cleared preference file with a null key, which would
        // make the string switch throw a NullPointerException. Keys not listed below are ignored.
        if (key == null)
            return;
        switch (key) {
            case "downloadBatteryThreshold":
                // Both download paths get every notification, each through a controller object
                // built fresh for the event.
                new DownloadController().notifyBatterySettingsChanged();
                new TorrentCommander().notifyBatterySettingsChanged();
                break;
            case "downloadInterface":
                new DownloadController().notifyConnectivitySettingsChanged();
                new TorrentCommander().notifyConnectivitySettingsChanged();
                break;
            case "downloadShowProgressNotification":
            case "downloadShowFinishNotification":
            case "downloadShowErrorNotification":
            case "downloadVibrateOnFinish":
            case "downloadVibrateOnError":
                new DownloadController().notifyNotificationSettingsChanged();
                new TorrentCommander().notifyNotificationSettingsChanged();
                break;
            case "fileUpdateGallery":
                // Passes the current root together with the new flag, so scanning is switched for
                // the folder now in use.
                MyApplication.getInstance().getMediaScanner().setMediaScanning(
                        AppPreferences.getDownloadDirectoryRoot(), AppPreferences.isFileUpdateGallery());
                break;
            case "pinLockEnable":
                onPinLockChanged();
                break;
            case "pinLockTimeout":
                PinController.updateLockTimeout();
                break;
        }
    }

    /**
     * Turning the lock on asks for a new PIN when none is stored yet; turning it off stops the
     * lock manager.
     */
    private void onPinLockChanged() {
        // Enabling calls the first-enable dialog, then lockIfNeeded, then the setup screen under
        // REQUEST_PIN_CREATE, in that order. This method does not itself check for a stored PIN.
        // Disabling also arrives here when onResume unchecks a switch whose PIN is gone.
        if (PinLockSettings.isEnabled()) {
            RecoveryDialogs.showFirstEnableDialog(this);
            PinController.lockIfNeeded();
            PinController.requestPinSetup(this, REQUEST_PIN_CREATE);
        } else {
            PinController.disposeLockManager();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful create leads to the recovery-question setup. A cancelled create or any
        // change result does nothing here.
        if (requestCode == REQUEST_PIN_CREATE && resultCode == RESULT_OK) {
            RecoveryDialogs.createSetupDialog(this).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequester requester = new PermissionRequester(this);
        // The move runs only for a granted storage request. The callback is cleared on every
        // result, so a denial drops the move and a later, unrelated grant cannot replay it.
        if (requester.isStorageRequest(requestCode) && requester.isGranted(grantResults) && pendingExport != null) {
            pendingExport.run();
        }
        pendingExport = null;
    }

    @Override
    public String currentKey() {
        // Returns the root as stored. After saveChoice this is the converted path, not the raw
        // choice string.
        return AppPreferences.getDownloadDirectoryRoot();
    }

    /**
     * Called after saveChoice: the one move is from the folder in use before to the new one.
     */
    @Override
    public List<ChoiceDialog.Choice> options() {
        // Builds exactly one move, from previousDirectory (null if saveChoice has not run) to the
        // root now stored, carrying the current gallery-update flag.
        return Collections.singletonList(new ChoiceDialog.Choice(previousDirectory,
                AppPreferences.getDownloadDirectoryRoot(), AppPreferences.isFileUpdateGallery()));
    }

    @Override
    public void saveChoice(String choice) {
        // The old root must be read before it is overwritten. Swapping these two lines would make
        // the move's source and target the same folder.
        previousDirectory = AppPreferences.getDownloadDirectoryRoot();
        // Stores AlbumPaths.getAlbumPath(choice), so later reads return that result rather than
        // choice itself.
        AppPreferences.setDownloadDirectoryRoot(AlbumPaths.getAlbumPath(choice));
    }

    /**
     * The chosen storage needs the storage permission; the move starts once it is granted.
     */
    @Override
    public void requestConfirm(ChoiceDialog.Done callback) {
        // A second call before the permission result replaces the first callback, so only the
        // latest move can run.
        pendingExport = callback;
        new PermissionRequester(this).requestStoragePermission();
    }

    @Override
    public void onSuccess() {
        if (directoryPreference != null) {
            // The summary is refreshed because saveChoice changed the stored root.
            directoryPreference.setSummary(AppPreferences.getDownloadDirectoryRoot());
        }
        Toast.makeText(this, R.string.settingsDirectoryMoved, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(Exception exception) {
        // Shows the exception's localized message for the long duration. Nothing is rolled back
        // here, so the stored root keeps the value saveChoice wrote.
        Toast.makeText(this, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }
}
