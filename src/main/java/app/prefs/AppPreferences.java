/*
 * Static facade over the app's shared preferences, with typed getters and setters for torrent,
 * download, file, consent and dismissed-message settings. A static initializer wraps
 * MyApplication's shared preferences in PrefsStore, reads each default once from resources, and
 * stores a download root if none exists. That work therefore runs the first time any member of the
 * class is touched. Getters read the store on each call and fall back to those defaults. Enum
 * getters parse the stored name and fall back to a fixed constant on any failure.
 */
package app.prefs;

import android.os.Build;

import app.core.ResourceUtils;
import app.file.FileUtils;
import app.torrent.status.AlbumPaths;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.torrentmanager.EncryptionPolicy;
import valnonix.apps.torrent.torrentmanager.ProxyType;

public class AppPreferences {
	/**
	 * Single store behind every getter and setter; assigned first in the static block, because the
	 * seeding step at its end reads and writes through it.
	 */
	private static final PrefsStore prefs;
	/**
	 * Defaults come from resource values and are read once per process. Integer settings keep
	 * their defaults as strings, which is the type PrefsStore.getInt takes.
	 */
	private static final boolean defaultShowUndoDelete;
	private static final boolean defaultShowCurrentFilePath;
	private static final boolean defaultUpdateGallery;
	private static final String defaultMaxActiveDownloads;
	private static final String defaultMaxConnections;
	private static final String defaultBatteryThreshold;
	private static final boolean defaultShowProgressNotification;
	private static final boolean defaultShowFinishNotification;
	private static final boolean defaultVibrateOnFinish;
	private static final boolean defaultShowErrorNotification;
	private static final boolean defaultVibrateOnError;
	private static final String defaultConnectionsLimit;
	private static final String defaultPort;
	private static final String defaultDiscCacheSize;
	private static final boolean defaultProxyEnable;
	private static final String defaultProxyPort;
	private static final boolean defaultDhtEnable;
	private static final boolean defaultUtpEnable;
	private static final boolean defaultLsdEnable;
	private static final boolean defaultUpnpEnable;
	private static final boolean defaultNatPmpEnable;
	private static final boolean defaultPersonalizeAds;

	static {
		// Any first use of the class runs this block, so MyApplication.getInstance() must already
		// return the application by then.
		prefs = new PrefsStore(MyApplication.getInstance().getSharedPreferences());
		defaultShowUndoDelete = ResourceUtils.getBoolean(R.bool.fileShowUndoDeleteDefaultValue);
		defaultShowCurrentFilePath = ResourceUtils.getBoolean(R.bool.fileShowCurrentFilePathDefaultValue);
		defaultUpdateGallery = ResourceUtils.getBoolean(R.bool.fileUpdateGalleryDefaultValue);
		defaultMaxActiveDownloads = ResourceUtils.getString(R.string.downloadMaxActiveDownloadsValue);
		defaultMaxConnections = ResourceUtils.getString(R.string.downloadMaxConnectionsDefaultValue);
		defaultBatteryThreshold = ResourceUtils.getString(R.string.downloadBatteryThresholdDefaultValue);
		defaultShowProgressNotification = ResourceUtils.getBoolean(R.bool.downloadShowProgressNotificationDefaultValue);
		defaultShowFinishNotification = ResourceUtils.getBoolean(R.bool.downloadShowFinishNotificationDefaultValue);
		defaultVibrateOnFinish = ResourceUtils.getBoolean(R.bool.downloadVibrateOnFinishDefaultValue);
		defaultShowErrorNotification = ResourceUtils.getBoolean(R.bool.downloadShowErrorNotificationDefaultValue);
		defaultVibrateOnError = ResourceUtils.getBoolean(R.bool.downloadVibrateOnErrorDefaultValue);
		defaultConnectionsLimit = ResourceUtils.getString(R.string.torrentConnectionsLimitDefaultValue);
		defaultPort = ResourceUtils.getString(R.string.torrentPortDefaultValue);
		defaultDiscCacheSize = ResourceUtils.getString(R.string.torrentDiscCacheSizeDefaultValue);
		defaultProxyEnable = ResourceUtils.getBoolean(R.bool.torrentProxyEnableDefaultValue);
		defaultProxyPort = ResourceUtils.getString(R.string.torrentProxyPortDefaultValue);
		defaultDhtEnable = ResourceUtils.getBoolean(R.bool.torrentDhtEnableDefaultValue);
		defaultUtpEnable = ResourceUtils.getBoolean(R.bool.torrentUtpEnableDefaultValue);
		defaultLsdEnable = ResourceUtils.getBoolean(R.bool.torrentLsdEnableDefaultValue);
		defaultUpnpEnable = ResourceUtils.getBoolean(R.bool.torrentUpnpEnableDefaultValue);
		defaultNatPmpEnable = ResourceUtils.getBoolean(R.bool.torrentNatPmpEnableDefaultValue);
		defaultPersonalizeAds = ResourceUtils.getBoolean(R.bool.userConsentSettingsPersonalizeAdsDefaultValue);
		// Stores the computed default root when the key is absent, so hasDownloadDirectoryRoot is
		// true from then on. Later changes to AlbumPaths.getDefaultPath no longer affect a root
		// stored this way.
		if (!hasDownloadDirectoryRoot()) {
			setDownloadDirectoryRoot(getDownloadDirectoryRoot());
		}
	}

	public static String getAppFilesDir() {
		// Absolute path of the application's internal files directory; it is not stored in
		// preferences.
		return MyApplication.getInstance().getFilesDir().getAbsolutePath();
	}

	public static boolean isLsdEnabled() {
		return prefs.getBoolean("torrentLsdEnable", defaultLsdEnable);
	}

	public static boolean isNatPmpEnabled() {
		return prefs.getBoolean("torrentNatPmpEnable", defaultNatPmpEnable);
	}

	public static int getTorrentPort() {
		// Stored values for ports, limits and cache size are read through getInt with a string
		// default. A missing key therefore yields the resource value.
		return prefs.getInt("torrentPort", defaultPort);
	}

	public static String getProxyHostname() {
		// Proxy hostname, username and password default to an empty string when unset, not to
		// null.
		return prefs.getString("torrentProxyHostname", "");
	}

	public static boolean isProxyEnabled() {
		return prefs.getBoolean("torrentProxyEnable", defaultProxyEnable);
	}

	public static String getProxyPassword() {
		return prefs.getString("torrentProxyPassword", "");
	}

	public static int getProxyPort() {
		return prefs.getInt("torrentProxyPort", defaultProxyPort);
	}

	public static ProxyType getProxyType() {
		ProxyType type;
		try {
			// A missing key, or a stored name that matches no ProxyType constant, makes valueOf
			// throw. The catch then returns HTTP.
			type = ProxyType.valueOf(prefs.getString("torrentProxyType", ""));
		} catch (Exception e) {
			type = ProxyType.HTTP;
		}
		return type;
	}

	public static String getProxyUsername() {
		return prefs.getString("torrentProxyUsername", "");
	}

	public static int getUploadSpeedLimit() {
		// Unlike most settings, the upload and download speed limits default to a literal 0 rather
		// than a resource value.
		return prefs.getInt("torrentUploadSpeedLimit", "0");
	}

	public static boolean isUpnpEnabled() {
		return prefs.getBoolean("torrentUpnpEnable", defaultUpnpEnable);
	}

	public static boolean isUtpEnabled() {
		return prefs.getBoolean("torrentUtpEnable", defaultUtpEnable);
	}

	public static boolean isVibrateOnError() {
		return prefs.getBoolean("downloadVibrateOnError", defaultVibrateOnError);
	}

	public static boolean isVibrateOnFinish() {
		return prefs.getBoolean("downloadVibrateOnFinish", defaultVibrateOnFinish);
	}

	public static boolean isInDeleteLocations(String filePath) {
		// Returns true as soon as filePath lies under any stored location, as FileUtils.isChildOf
		// decides. An empty location set gives false.
		File file = new File(filePath);
		boolean isInDeleteLocation = false;
		for (String deleteLocationPath : getDeleteFilesMsgLocations()) {
			if (FileUtils.isChildOf(file, new File(deleteLocationPath))) {
				isInDeleteLocation = true;
				break;
			}
		}
		return isInDeleteLocation;
	}

	public static boolean hasDownloadDirectoryRoot() {
		// Tests only whether the key exists; a stored value of any kind counts.
		return prefs.contains("downloadDirectoryRoot");
	}

	public static boolean isFirstLaunch() {
		// Inverted flag: true until markLaunched has stored wasApplicationLaunched.
		return !prefs.getBoolean("wasApplicationLaunched", false);
	}

	public static void markLaunched() {
		prefs.putBoolean("wasApplicationLaunched", true);
	}

	public static void disablePowerSavingMsg() {
		// Only way to turn the power-saving message off; isShowPowerSavingMsg defaults to true.
		prefs.putBoolean("showPowerSavingOnMsg", false);
	}

	public static void setDownloadDirectoryRoot(String path) {
		prefs.putString("downloadDirectoryRoot", path);
	}

	public static void setImportOldDirMsgCancelled() {
		// The cancelled-message flags are only ever set to true here. Their paired getters default
		// to false, so each message shows until its setter runs.
		prefs.putBoolean("cancelledImportOldDownloadDirectoryMsg", true);
	}

	public static void setSdCardNeedsRootMsgCancelled() {
		prefs.putBoolean("cancelledSdCardNeedsRootMsg", true);
	}

	public static void setStorageNotMountedMsgCancelled() {
		prefs.putBoolean("cancelledStorageNotMountedMsg", true);
	}

	public static void setStoragePermissionMsgCancelled() {
		prefs.putBoolean("cancelledStoragePermissionMsg", true);
	}

	public static void addDeleteFilesMsgLocation(String location) {
		// Read-modify-write of the whole set. Adding a location already present leaves the set
		// unchanged, because it is a Set.
		Set<String> locations = getDeleteFilesMsgLocations();
		locations.add(location);
		prefs.putStringSet("cancelledDeleteFilesMsgLocations", locations);
	}

	private static Set<String> getDeleteFilesMsgLocations() {
		// A missing key yields this new empty HashSet, so callers can add to the result without a
		// null check.
		Set<String> defaultValue = new HashSet();
		return prefs.getStringSet("cancelledDeleteFilesMsgLocations", defaultValue);
	}

	private static String defaultDownloadDirectory() {
		return AlbumPaths.getDefaultPath();
	}

	public static String getDownloadDirectoryRoot() {
		// A null default marks a missing key, which is replaced by AlbumPaths.getDefaultPath. The
		// static block relies on this to seed the stored root.
		String path = prefs.getString("downloadDirectoryRoot", null);
		return path == null ? defaultDownloadDirectory() : path;
	}

	public static DownloadInterface getDownloadInterface() {
		DownloadInterface downloadInterface;
		try {
			// An unknown or missing name falls back to ONLY_WIFI.
			downloadInterface = DownloadInterface.valueOf(prefs.getString("downloadInterface", ""));
		} catch (Exception e) {
			downloadInterface = DownloadInterface.ONLY_WIFI;
		}
		return downloadInterface;
	}

	public static boolean isFileShowCurrentFilePath() {
		return prefs.getBoolean("fileShowCurrentFilePath", defaultShowCurrentFilePath);
	}

	public static boolean isFileUpdateGallery() {
		// At API level 30 or higher this is always true, and the stored flag is not read because
		// of short-circuit evaluation.
		return Build.VERSION.SDK_INT >= 30 || prefs.getBoolean("fileUpdateGallery", defaultUpdateGallery);
	}

	public static boolean isImportOldDirMsgCancelled() {
		return prefs.getBoolean("cancelledImportOldDownloadDirectoryMsg", false);
	}

	public static int getMaxActiveDownloads() {
		return prefs.getInt("downloadMaxActiveDownloads", defaultMaxActiveDownloads);
	}

	public static int getMaxConnections() {
		return prefs.getInt("downloadMaxConnections", defaultMaxConnections);
	}

	public static int getBatteryThreshold() {
		return prefs.getInt("downloadBatteryThreshold", defaultBatteryThreshold);
	}

	public static TorrentFinishAction getOnTorrentFinish() {
		TorrentFinishAction finishAction;
		try {
			// An unknown or missing name falls back to PAUSE_TORRENT.
			finishAction = TorrentFinishAction.valueOf(prefs.getString("onTorrentFinish", ""));
		} catch (Exception e) {
			finishAction = TorrentFinishAction.PAUSE_TORRENT;
		}
		return finishAction;
	}

	public static boolean isSdCardNeedsRootMsgCancelled() {
		return prefs.getBoolean("cancelledSdCardNeedsRootMsg", false);
	}

	public static boolean isShowErrorNotification() {
		return prefs.getBoolean("downloadShowErrorNotification", defaultShowErrorNotification);
	}

	public static boolean isShowFinishNotification() {
		return prefs.getBoolean("downloadShowFinishNotification", defaultShowFinishNotification);
	}

	public static boolean isShowProgressNotification() {
		return prefs.getBoolean("downloadShowProgressNotification", defaultShowProgressNotification);
	}

	public static boolean isPersonalizeAds() {
		return prefs.getBoolean("userConsentSettingsPersonalizeAds", defaultPersonalizeAds);
	}

	public static boolean isShowPowerSavingMsg() {
		// Defaults to true, so the message shows until disablePowerSavingMsg has run.
		return prefs.getBoolean("showPowerSavingOnMsg", true);
	}

	public static boolean isFileShowUndoDelete() {
		return prefs.getBoolean("fileShowUndoDelete", defaultShowUndoDelete);
	}

	public static boolean isStorageNotMountedMsgCancelled() {
		return prefs.getBoolean("cancelledStorageNotMountedMsg", false);
	}

	public static boolean isStoragePermissionMsgCancelled() {
		return prefs.getBoolean("cancelledStoragePermissionMsg", false);
	}

	public static int getConnectionsLimit() {
		return prefs.getInt("torrentConnectionsLimit", defaultConnectionsLimit);
	}

	public static int getDiscCacheSize() {
		return prefs.getInt("torrentDiscCacheSize", defaultDiscCacheSize);
	}

	public static int getDownloadSpeedLimit() {
		return prefs.getInt("torrentDownloadSpeedLimit", "0");
	}

	public static boolean isDhtEnabled() {
		return prefs.getBoolean("torrentDhtEnable", defaultDhtEnable);
	}

	public static EncryptionPolicy getEncryptionPolicy() {
		EncryptionPolicy encryptionPolicy;
		try {
			// An unknown or missing name falls back to ALL_CONNECTIONS.
			encryptionPolicy = EncryptionPolicy.valueOf(prefs.getString("torrentEncryptionPolicy", ""));
		} catch (Exception e) {
			encryptionPolicy = EncryptionPolicy.ALL_CONNECTIONS;
		}
		return encryptionPolicy;
	}

	/**
	 * Stored by constant name and read back with valueOf. Renaming a constant makes values saved
	 * under the old name fall back to PAUSE_TORRENT.
	 */
	public enum TorrentFinishAction {
		PAUSE_TORRENT,
		REMOVE_TORRENT,
		KEEP_SEEDING
	}

	public static boolean isLegacyMode() {
		// Fixed at false; no preference key is consulted.
		return false;
	}

	/**
	 * Stored by constant name. Renaming a constant makes values saved under the old name fall back
	 * to ONLY_WIFI.
	 */
	public enum DownloadInterface {
		ONLY_WIFI,
		ANY
	}
}
