/*
 * Handles process-wide setup and acts as the lifecycle hub. onCreate configures HTTP, cookies, the
 * SDK, the database provider, ads, the PIN lock and the security provider, then registers the
 * application with an ActivityTracker as its own PauseResumeCallback. That tracker drives
 * onAppForeground and onAppBackground, which resume or pause the WebView timers. Each foreground
 * entry also runs the one-time data setup and notifies the download and torrent controllers. A
 * static instance, set in the constructor, gives other code access to the application.
 */
package valnonix.apps.torrent.application;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieSyncManager;

import com.google.android.gms.common.GoogleApiAvailability;

import ads.manager.AdMobInitializer;

import app.db.DbHelper;
import app.launch.PinController;
import app.migration.OldDirectoryDetector;
import app.prefs.AppPreferences;

import app.core.SdkBootstrap;
import app.db.DbExecutor;
import app.core.ActivityTracker;
import app.core.AppContextHolder;
import app.lifecycle.callback.PauseResumeCallback;
import app.log.Logger;
import app.media.MediaScanner;
import app.webview.WebViewTimers;

import valnonix.apps.torrent.dm.DownloadController;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;

public class MyApplication extends Application implements PauseResumeCallback {
	
	private static final String TAG = MyApplication.class.getSimpleName();

	private ActivityTracker listenerRegistry;

	private MediaScanner mediaScanner;
		
	private static MyApplication instance;
	private boolean initialized=false;
	
	public MyApplication() {
		// Assigned at construction, before onCreate runs, so getInstance works from that point on.
		instance = this;
	}
	
	private void initializeDataOnce() {
		// onAppForeground fires on every foreground entry, so this guard keeps the start notification and
		// default save dir to once per process.
		if (initialized) {
			return;
		}
		
		new DownloadController().notifyApplicationStart();
		new TorrentCommander().notifyApplicationStart();
		// Album folders older than this install are remembered once, before this app writes to them.
		if (AppPreferences.isFirstLaunch()) {
			OldDirectoryDetector.recordStaleDirectories();
			AppPreferences.markLaunched();
		}
		
		initialized=true;
	}


	public static MyApplication getInstance() {
		if (instance == null) {
			throw new RuntimeException("Application instance is null");
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	private void initCookieManager() {
		// The CookieSyncManager is created only on API levels below 21.
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.createInstance(getInstance());
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Turns off persistent HTTP connections for HttpURLConnection across the whole process.
		System.setProperty("http.keepAlive", "false");
		initCookieManager();
		SdkBootstrap.init(this, "TORRENT_");

		// DB
		DbExecutor.setDatabaseProvider(() -> DbHelper.getInstance().getWritableDatabase());
	
		// Must be created before the addListener call below, because that call adds to this
		// tracker.
		this.listenerRegistry = new ActivityTracker();
		// Registers the application itself, so the onAppForeground and onAppBackground below are driven by the
		// tracker.
		this.addListener(this);
	
		AdMobInitializer.getInstance().initialize(this);
		PinController.lockIfNeeded();
		
		installSecurityProvider();
	}
	
	private void installSecurityProvider() {
		// Runs asynchronously, and both callbacks only log. On failure, GoogleApiAvailability
		// turns the error code into readable text.
		com.google.android.gms.security.ProviderInstaller.installIfNeededAsync(this, new com.google.android.gms.security.ProviderInstaller.ProviderInstallListener() {
			@Override
			public void onProviderInstalled() {
				Logger.verbose(TAG, "onProviderInstalled");
			}

			@Override
			public void onProviderInstallFailed(int errorCode, Intent i) {
				Logger.debug(TAG, "onProviderInstallFailed: "
						+ GoogleApiAvailability.getInstance().getErrorString(errorCode));
			}
		});
	}

	public ActivityTracker getListenerRegistry() {
		return listenerRegistry;
	}

	public void addListener(PauseResumeCallback pauseResumeCallback) {
		this.listenerRegistry.addPauseResumeCallback(pauseResumeCallback);
	}

	@Override
	public void onAppForeground() {
		Logger.debug(TAG, "### ENTERING FOREGROUND ###");
        // Resume webview
       	WebViewTimers.resumeWebViewTimers(this);
       	//Init data for app
       	initializeDataOnce();

		// Notify download module
		new DownloadController().notifyEnterForeground();
		// Like the DownloadController above, notified on every foreground entry. Both calls come
		// after initializeDataOnce, so on the first entry the start notifications are sent first.
		new TorrentCommander().notifyEnterForeground();
	}

	@Override
	public void onAppBackground() {
		Logger.debug(TAG, "### ENTERING BACKGROUND ###");
        // Pause webview
     	WebViewTimers.pauseWebViewTimers(this);
	}

	
	public void setNetworkState(boolean connected) {
	}

	public MediaScanner getMediaScanner() {
		// Created lazily on the first request and reused after that.
		if(mediaScanner == null){
			mediaScanner = new MediaScanner(this, new GalleryScanPolicy());
		}
		return mediaScanner;
	}
	
	private static class GalleryScanPolicy implements MediaScanner.MediaScanPolicy {
		@Override
		public boolean isScanAllowed() {
			// Scanning is allowed only when the gallery-update preference is on and no PIN is
			// required.
			return AppPreferences.isFileUpdateGallery() && !PinController.isPinRequired();
		}
	}

	/**
	 * Takes no arguments, so it overloads rather than overrides
	 * Context.getSharedPreferences(String, int), and returns the holder's preferences.
	 */
	public SharedPreferences getSharedPreferences() {
		return AppContextHolder.getPreferences();
	}
}
