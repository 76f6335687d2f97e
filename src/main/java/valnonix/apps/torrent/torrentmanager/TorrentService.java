/*
 * Runs a native torrent engine inside an Android started service. onStartCommand pushes each
 * intent onto a queue, and a single RequestProcessor thread drains it. The thread dispatches each
 * request by message type, gives the engine a run slice and, every five seconds, stops the service
 * when nothing is queued and no torrent exists. Helper classes post progress, finish and error
 * notifications, pause torrents with error codes when the network or battery is unavailable and
 * resume them later. Preference changes arrive on the main thread and go straight to the engine's
 * setters without passing through the queue.
 */
package valnonix.apps.torrent.torrentmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.device.VibratorHelper;
import app.device.permission.StoragePermissionChecker;
import app.log.Logger;
import app.network.ConnectivityState;
import app.rating.RatePrompt;
import app.storage.StorageManager;
import app.db.DaoFactory;
import app.db.dao.UnresolvedMetaDataStore;
import app.prefs.AppPreferences;
import app.torrent.status.BatteryInfo;
import app.torrent.status.ConnectionChecker;
import valnonix.apps.torrent.application.MyApplication;
import valnonix.apps.torrent.download.notification.ErrorNotificationBuilder;
import valnonix.apps.torrent.download.notification.ErrorNotificationFactory;
import valnonix.apps.torrent.download.notification.FinishNotificationBuilder;
import valnonix.apps.torrent.download.notification.FinishNotificationFactory;
import valnonix.apps.torrent.download.notification.ForegroundNotification;
import valnonix.apps.torrent.download.notification.ForegroundNotificationFactory;
import valnonix.apps.torrent.download.notification.ProgressNotificationBuilder;
import valnonix.apps.torrent.download.notification.ProgressNotificationFactory;
import valnonix.apps.torrent.dm.notify.NotificationUpdater;
import valnonix.apps.torrent.dm.notify.Notifier;
import valnonix.apps.torrent.dm.notify.NotifierWrapper;
import valnonix.apps.torrent.torrentmanager.format.NotificationTextFormatter;
import valnonix.apps.torrent.torrentmanager.job.OnBatteryChargedJob;
import valnonix.apps.torrent.torrentmanager.job.OnConnectionAvailableJob;
import valnonix.apps.torrent.torrentmanager.listener.TorrentEventListener;
import valnonix.apps.torrent.torrentmanager.pojo.Torrent;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentErrorCode;
import valnonix.apps.torrent.torrentmanager.pojo.TorrentId;
import valnonix.apps.torrent.torrentmanager.pojo.UnresolvedTorrentMetaData;

/**
 * Every request directed to {@link TorrentService} is implemented in a way that it doesn't
 * invoke blocking methods on {@link TorrentManagerJni} instance. The requests are queued and
 * specific thread loops over the queue until service is stopped or killed by system.
 */
public class TorrentService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Shared by the service and its nested helper classes, so their log lines all carry the
	 * service name; RequestProcessor declares its own tag.
	 */
	private static final String TAG = TorrentService.class.getSimpleName();

	/**
	 * Id of the most recent start command, or null once stopSelf(int) has been issued with it or
	 * before any start arrives. It is guarded by this object's monitor because the main thread and
	 * the request thread both touch it.
	 */
	private Integer lastStartId;
	/**
	 * Created in onCreate and shut down in onDestroy; every queued request and every preference
	 * change goes through it.
	 */
	private RequestProcessor requestProcessor;

	/**
	 * Called from onStartCommand on the main thread, only after that command's intent has been
	 * queued.
	 */
	private synchronized void setLastStartId(int startId)
	{
		lastStartId = startId;
	}
	
	/**
	 * Synchronized with setLastStartId because onStartCommand runs on the main thread while this
	 * is reached from the request thread. onStartCommand queues its intent before it records its
	 * id: the request of a recorded id is handled already or still pending, and a pending one
	 * cancels the stop; a start not recorded yet makes the platform ignore stopSelf(int) with the
	 * older id. Clearing it makes repeated idle checks do nothing until the next start command.
	 */
	private synchronized void stopSelfIfDone()
	{
		if (lastStartId == null || requestProcessor.hasPendingRequests())
			return;
		
		stopSelf(lastStartId);
		lastStartId = null;
	}

	/**
	 * Registers the preference listener before the processor exists, but changes can only be
	 * delivered on the main thread, so none arrives before the constructor below has applied the
	 * current values.
	 */
	@Override
	public void onCreate()
	{
		Logger.verbose(TAG, "===> onCreate");
		
		MyApplication.getInstance().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// The constructor already pushes every current network setting to the engine and registers
		// the connectivity and battery receivers, so these are live before the thread starts.
		requestProcessor = new RequestProcessor(this, new ServiceHandle());
		// The thread's first step is the foreground notification on Android O and later, before
		// any request is handled.
		requestProcessor.start();
	}
	
	@Override
	public void onDestroy()
	{
		Logger.verbose(TAG, "===> onDestroy");
		
		// Unregistering first means no preference change reaches the processor once its shutdown
		// has begun.
		MyApplication.getInstance().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Blocks the main thread until the request thread has left its loop; see
		// RequestProcessor.shutdown.
		requestProcessor.shutdown();
	}

	/**
	 * Maps each changed key to one engine setter. A key in a group resends that whole group; for
	 * example, changing only the proxy port rebuilds the full ProxyConfig from all stored proxy
	 * preferences. Keys in no group are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Only the first matching branch runs; the groups share no key, so the order does not
		// matter.
		if (key.equals("torrentDiscCacheSize"))
			requestProcessor.setDiscCacheSize(AppPreferences.getDiscCacheSize());

		else if (key.equals("torrentPort"))
			requestProcessor.setPort(AppPreferences.getTorrentPort());

		else if (key.equals("torrentEncryptionPolicy"))
			requestProcessor.setEncryptionPolicy(AppPreferences.getEncryptionPolicy());

		else if (isProxyKey(key))
			requestProcessor.setProxy(AppPreferences.isProxyEnabled(), ProxyConfigFactory.create());

		else if (isSpeedLimitKey(key))
			requestProcessor.setConnectionLimits( AppPreferences.getUploadSpeedLimit(),
												  AppPreferences.getDownloadSpeedLimit(),
												  AppPreferences.getConnectionsLimit() );

		else if (isNetworkToggleKey(key))
			requestProcessor.setNetworkFeatures( AppPreferences.isDhtEnabled(),
												 AppPreferences.isUtpEnabled(),
												 AppPreferences.isLsdEnabled(),
												 AppPreferences.isUpnpEnabled(),
												 AppPreferences.isNatPmpEnabled() );
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent is how the platform restarts a START_STICKY service after killing it.
		if (intent == null)
		{
			// Restoring service after system kill
			Logger.info(TAG, "Restoring " + TAG + " after system kill");

			// After a restart no request is queued; only the application start is sent again, with
			// the default save directory.
			TorrentCommander torrentCommander = new TorrentCommander();
			torrentCommander.notifyApplicationStart();
		}
		else
			dispatchIntent(intent);

		// Recorded after the intent is queued, so an idle stop from the request thread never uses
		// the id of a request it has not seen.
		setLastStartId(startId);

		// START_STICKY asks the platform to recreate the service after a kill and call this again
		// with a null intent, which the branch above handles.
		return START_STICKY;
	}
	
	/**
	 * The service is only started, never bound, so binding yields no interface.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Gives the static RequestProcessor a way back into the enclosing service without depending on
	 * TorrentService itself. Both methods are called from the request thread.
	 */
	private class ServiceHandle
	{
		public Service getService()
		{
			return TorrentService.this;
		}

		public void stopServiceIfIdle()
		{
			// Delegates to the synchronized stop check, which looks at the queue again under the
			// lock before stopping.
			stopSelfIfDone();
		}
	}

	/**
	 * Owns one builder for each notification kind and one Notifier that posts and cancels them.
	 * Each torrent gets two slots derived from its native id, one for progress and one shared by
	 * the finish and error notices.
	 */
	private static class TorrentNotifier
	{
		private ForegroundNotification foregroundNotifier;
		private ProgressNotificationBuilder progressNotifier;
		private FinishNotificationBuilder infoNotifier;
		private ErrorNotificationBuilder errorNotifier;
		private Notifier notificationPublisher;

		public TorrentNotifier()
		{
			foregroundNotifier = ForegroundNotificationFactory.create(MyApplication.getInstance());
			progressNotifier = ProgressNotificationFactory.create(MyApplication.getInstance());
			infoNotifier = FinishNotificationFactory.create(MyApplication.getInstance());
			errorNotifier = ErrorNotificationFactory.create(MyApplication.getInstance());
			notificationPublisher = createNotifier();
		}

		/**
		 * Callback handed to NotificationUpdater. It walks all torrents, refreshes progress for
		 * those starting or downloading and cancels the progress slot of every other torrent. It
		 * returns true when at least one progress notification was posted.
		 */
		private class NotificationRefreshListener implements Notifier.UpdateCallback
		{
			@Override
			public boolean update(Notifier notifier)
			{
				boolean updated = false;

				TorrentCommander manager = new TorrentCommander();

				// The list is fetched again on each callback, so torrents added or removed since
				// the last call are included.
				for (Torrent torrent : manager.getTorrents())
					if (torrent.isDownloadStartingOrDownloading())
						updated |= updateProgress(torrent);
					else
						cancelProgressNotification(torrent.getId());

				return updated;
			}
		}

		/**
		 * Every cancel goes through the Notifier wrapper rather than NotificationManager directly,
		 * matching how notifications are shown.
		 */
		private void cancelNotification(int notificationId)
		{
			notificationPublisher.cancel(notificationId);
		}

		/**
		 * Cancels the progress slot of every known torrent, whatever its state. A torrent that is
		 * already gone is not in the list, so its slot is not touched here.
		 */
		private void cancelAllProgressNotifications()
		{
			TorrentCommander manager = new TorrentCommander();

			for (Torrent torrent : manager.getTorrents())
				cancelProgressNotification(torrent.getId());
		}

		/**
		 * The builder is shared and mutated in place, so title and text must be set again before
		 * each build.
		 */
		private Notification buildErrorNotification(Torrent torrent)
		{
			errorNotifier.setTitle(torrent.getName());
			errorNotifier.setText(NotificationTextFormatter.format(torrent));
			return errorNotifier.build();
		}

		/**
		 * The action string travels with the notification and selects which view it opens; see
		 * updateNotifications.
		 */
		private Notification buildInfoNotification(Torrent torrent, String action)
		{
			infoNotifier.setTitle(torrent.getName());
			infoNotifier.setAction(action);
			return infoNotifier.build();
		}

		/**
		 * For example, native id 7 maps to finish/error slot 4007 and progress slot 3007. The cast
		 * keeps only the low 32 bits of the native id.
		 */
		private int infoNotificationId(TorrentId torrentId)
		{
			return 4000 + (int) torrentId.getNativeTorrentId();
		}

		private int progressNotificationId(TorrentId torrentId)
		{
			return 3000 + (int) torrentId.getNativeTorrentId();
		}

		/**
		 * The refresh listener is wired in here, so the updater can call back into this notifier
		 * for periodic progress refreshes.
		 */
		private Notifier createNotifier()
		{
			NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
			NotificationRefreshListener listener = new NotificationRefreshListener();
			return new NotifierWrapper(new NotificationUpdater(manager, listener));
		}

		private void postNotification(int notificationId, Notification notification)
		{
			notificationPublisher.show(notificationId, notification);
		}

		private void updateAllProgress()
		{
			TorrentCommander manager = new TorrentCommander();

			for (Torrent torrent : manager.getTorrents())
				updateProgress(torrent);
		}

		/**
		 * Used on removal, when neither the progress notice nor the finish or error notice should
		 * remain.
		 */
		public void cancelTorrentNotifications(TorrentId torrentId)
		{
			cancelProgressNotification(torrentId);
			cancelInfoNotification(torrentId);
		}

		public void cancelInfoNotification(TorrentId torrentId)
		{
			cancelNotification(infoNotificationId(torrentId));
		}

		public void cancelProgressNotification(TorrentId torrentId)
		{
			cancelNotification(progressNotificationId(torrentId));
		}

		/**
		 * Refresh notifications after change in notifications settings.
		 * Update progress if notifications enabled.
		 * Dismiss progress notifications if disabled.
		 */
		public void refreshNotifications()
		{
			if (AppPreferences.isShowProgressNotification())
				updateAllProgress();
			else
				cancelAllProgressNotifications();
		}

		/**
		 * Called after a torrent finishes or fails. A torrent counts as finished when it is
		 * complete or only seeding. The error notice is posted under the same slot as the finish
		 * notice, so when both apply the error one is shown last and takes that slot.
		 */
		public void updateNotifications(Torrent torrent)
		{
			boolean torrentFinished = torrent.isFinished() || torrent.isOnlyUploading();

			if (AppPreferences.isShowFinishNotification() && torrentFinished)
			{
				// When finished torrents are removed, the notification opens the file view, since
				// the torrent will no longer be listed; otherwise it opens the download view.
				String action =
					(AppPreferences.getOnTorrentFinish() == AppPreferences.TorrentFinishAction.REMOVE_TORRENT) ?
						"SHOW_FILE_VIEW_PARAM" : "SHOW_DOWNLOAD_VIEW_PARAM";

				Notification notification = buildInfoNotification(torrent, action);
				postNotification(infoNotificationId(torrent.getId()), notification);
			}

			if (AppPreferences.isShowErrorNotification() && torrent.hasErrorOccured())
			{
				Notification notification = buildErrorNotification(torrent);
				postNotification(infoNotificationId(torrent.getId()), notification);
			}

			// Vibration is only done here on Android 7.1 (API 25) and earlier. A torrent that is
			// both finished and in error vibrates twice.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && AppPreferences.isVibrateOnFinish() && torrentFinished)
				new VibratorHelper(MyApplication.getInstance()).vibrate();

			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && AppPreferences.isVibrateOnError() && torrent.hasErrorOccured())
				new VibratorHelper(MyApplication.getInstance()).vibrate();
		}

		/**
		 * Posts a progress notification only when progress notifications are enabled and the
		 * torrent is starting or downloading. It returns whether it posted, which the refresh
		 * listener combines across torrents. While metadata is still downloading the notification
		 * is marked pending instead of showing a real percentage.
		 */
		public boolean updateProgress(Torrent torrent)
		{
			if (AppPreferences.isShowProgressNotification() && torrent.isDownloadStartingOrDownloading())
			{
				int notificationId = progressNotificationId(torrent.getId());

				// The id is set on the builder as well as used as the post key, so both always
				// match.
				progressNotifier.setId(notificationId);
				progressNotifier.setTitle(torrent.getDisplayName());
				progressNotifier.setPending(torrent.isDownloadingMetaData());
				progressNotifier.setPercent(torrent.getPercentProgress());

				postNotification(notificationId, progressNotifier.build());
				return true;
			}

			return false;
		}

		/**
		 * Android O and later require a started service to call startForeground soon after
		 * starting; RequestProcessor.run calls this only on those versions.
		 */
		public void startForegroundNotification(Service service)
		{
			service.startForeground(foregroundId(), foregroundNotifier.build());
		}

		private int foregroundId()
		{
			return 500;
		}
	}

	/**
	 * Pauses running torrents with a connection-down error when the network is not allowed, and
	 * resumes torrents with that error once it is allowed again. On Android N and later it also
	 * listens for connectivity broadcasts and schedules a job that fires when a connection is
	 * available. It tracks that job's id while the job runs.
	 */
	private static class ConnectivityJobScheduler
	{
		private Context context;
		/**
		 * Refreshed after each connectivity evaluation in onConnectivityChange.
		 */
		private ConnectivityState connectivityMonitor = new ConnectivityState(MyApplication.getInstance());
		private TorrentBroadcaster eventBroadcaster;
		/**
		 * Id of the connectivity job currently running, or -1 when none is held.
		 */
		private int activeJobId = -1;

		/**
		 * Receivers registered with registerReceiver and no handler run on the main thread, not on
		 * the request thread.
		 */
		private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Registering for a sticky broadcast delivers the last one at once. Skipping that
				// delivery avoids a pause or resume pass caused only by registering.
				if (!isInitialStickyBroadcast())
					onConnectivityChange();
			}
		};

		public ConnectivityJobScheduler(Context context)
		{
			this.context = context;
			eventBroadcaster = new TorrentBroadcaster(context);
		}

		/**
		 * Marks every running torrent with the connection-down error. A job is scheduled only if
		 * at least one torrent was running, so with no running torrents nothing waits for the
		 * network.
		 */
		private void pauseRunningTorrents()
		{
			boolean scheduleJob = false;

			for (Torrent torrent : new TorrentCommander().getTorrents())
				if (torrent.isRunning())
				{
					new TorrentCommander().reportTorrentError(torrent.getId(), TorrentErrorCode.connectionDownErrorCode);
					scheduleJob = true;
				}

			// Active torrents running, schedule job if necessary
			if (scheduleJob)
				scheduleConnectivityJob();
		}

		// Greedy policy to nominate last active connectivity job
		private void registerJob(int jobId)
		{
			// A second start while one id is held only logs; the newer id replaces the older one.
			if (activeJobId != -1)
				Logger.wtf(TAG, "registering new active connectivity job when old job is still active");

			activeJobId = jobId;
		}
		
		/**
		 * Only torrents whose error is connection-down are resumed. Torrents stopped for battery
		 * or storage reasons keep their error.
		 */
		private void resumeConnectionErrors()
		{
			for (Torrent torrent : new TorrentCommander().getTorrents())
				if (torrent.getError().isConnectionDownError())
					new TorrentCommander().resumeTorrent(torrent.getId());
		}
		
		/**
		 * The argument is the negation of isNetworkAllowed, so true means torrents must be paused.
		 */
		private void onConnectivityChanged(boolean connectionDown)
		{
			if (connectionDown)
				pauseRunningTorrents();
			else
				resumeConnectionErrors();
		}
		
		/**
		 * Scheduling is limited to Android N and later, the same gate used by onJobStart and
		 * onJobShutdown when they match this job's id.
		 */
		private void scheduleConnectivityJob()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				OnConnectionAvailableJob.schedule();
		}

		// Reports the active job through the broadcaster and forgets it
		private void releaseActiveJob()
		{
			// A held id is reported once through the broadcaster and then cleared, so calling this
			// again does nothing.
			if (activeJobId != -1)
			{
				eventBroadcaster.sendScheduledJob(activeJobId);
				clearActiveJobId();
			}
		}

		private void clearActiveJobId()
		{
			activeJobId = -1;
		}
		
		public void onConnectivityChange()
		{
			onConnectivityChanged(!ConnectionChecker.isNetworkAllowed());
			connectivityMonitor.refresh();
		}

		/**
		 * Unlike onConnectivityChange, this does not refresh the connectivity monitor.
		 */
		public void onSettingsChanged()
		{
			onConnectivityChanged(!ConnectionChecker.isNetworkAllowed());
		}

		/**
		 * The current state is evaluated first, so torrents resume right away if the network is
		 * back; the id is then held until the job is shut down or the scheduler stops.
		 */
		public void onConnectivityJobStart(int jobId)
		{
			onConnectivityChange();
			registerJob(jobId);
		}

		public void startMonitoring()
		{
			registerReceiver();
		}

		/**
		 * Reports a still-held job before dropping the receiver, so a running job is not left
		 * unreported when the service stops.
		 */
		public void shutdown()
		{
			releaseActiveJob();
			unregisterReceiver();
		}
		
		public void onConnectivityJobRequest()
		{
			scheduleConnectivityJob();
		}
		
		/**
		 * The job is ending, so running torrents are paused again with the connection error. This
		 * also schedules a fresh job if any torrent was still running. The held id is dropped
		 * without being reported.
		 */
		public void onConnectivityJobShutdown()
		{
			pauseRunningTorrents();
			clearActiveJobId();
		}
		
		public void registerReceiver()
		{
			// Connectivity broadcasts are only received on Android N and later; older versions
			// rely on the queued connectivity intents handled by the request thread.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}

		public void resumeIfConnected()
		{
			// Nothing is paused here when the network is down; only the resume direction applies.
			if (ConnectionChecker.isNetworkAllowed())
				resumeConnectionErrors();
		}
		
		/**
		 * Uses the same version gate as registerReceiver, so it never unregisters a receiver that
		 * was never registered.
		 */
		public void unregisterReceiver()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				context.unregisterReceiver(connectivityReceiver);
		}
	}

	/**
	 * Battery counterpart of ConnectivityJobScheduler. It pauses running torrents with a
	 * low-battery error when the battery is low and the charger is unplugged, and resumes them
	 * once that no longer holds. On Android O and later it listens to charger plug events and
	 * schedules a job that fires when charging. A single TorrentCommander is kept for all its
	 * calls.
	 */
	private static class BatteryJobScheduler
	{
		private Context context;
		private TorrentCommander torrentManager;
		private TorrentBroadcaster eventBroadcaster;
		/**
		 * Id of the charger job currently running, or -1 when none is held.
		 */
		private int activeJobId = -1;

		/**
		 * ACTION_BATTERY_CHANGED is sticky and registered on every version; its first delivery at
		 * registration is skipped below.
		 */
		private BroadcastReceiver batteryReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (!isInitialStickyBroadcast())
					onBatteryChanged();
			}
		};

		/**
		 * One receiver serves both plug and unplug, since either event leads to the same
		 * re-evaluation.
		 */
		private BroadcastReceiver powerReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (!isInitialStickyBroadcast())
					onChargerStateChange();
			}
		};

		public BatteryJobScheduler(Context context)
		{
			this.context = context;
			torrentManager = new TorrentCommander();
			eventBroadcaster = new TorrentBroadcaster(context);
		}

		/**
		 * Same pattern as pauseRunningTorrents, but with the low-battery error code and the
		 * charged job.
		 */
		private void pauseLowBatteryTorrents()
		{
			boolean scheduleJob = false;

			for (Torrent torrent : torrentManager.getTorrents())
				if (torrent.isRunning())
				{
					torrentManager.reportTorrentError(torrent.getId(), TorrentErrorCode.lowBatteryErrorCode);
					scheduleJob = true;
				}

			// Active torrents running, schedule job if necessary
			if (scheduleJob)
				scheduleChargedJob();
		}

		// Greedy policy to nominate last active charger job
		private void registerChargerJob(int jobId)
		{
			if (activeJobId != -1)
				Logger.wtf(TAG, "registering new active charger job when old job is still active");

			activeJobId = jobId;
		}

		private void resumeLowBatteryTorrents()
		{
			for (Torrent torrent : torrentManager.getTorrents())
				if (torrent.getError().isLowBatteryError())
					torrentManager.resumeTorrent(torrent.getId());
		}

		private void onChargingChanged(boolean batteryLow)
		{
			if (batteryLow)
				pauseLowBatteryTorrents();
			else
				resumeLowBatteryTorrents();
		}

		/**
		 * On Android O and later, a low, unplugged battery schedules the job normally, while a
		 * battery already reported as OK force-schedules it. Any other state schedules nothing.
		 */
		private void scheduleChargedJob()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// Battery level is low and unplugged
				if (BatteryInfo.isLowAndUnplugged())
					OnBatteryChargedJob.schedule();
				// Battery level is ok
				else if (BatteryInfo.isBatteryOk())
					OnBatteryChargedJob.forceSchedule();
			}
		}

		// Reports the active job through the broadcaster and forgets it
		private void releaseActiveJob()
		{
			if (activeJobId != -1)
			{
				eventBroadcaster.sendScheduledJob(activeJobId);
				clearActiveJobId();
			}
		}

		private void clearActiveJobId()
		{
			activeJobId = -1;
		}

		/**
		 * Battery level changes can only pause torrents; resuming waits for a charger event, a
		 * settings change or the charger job.
		 */
		public void onBatteryChanged()
		{
			if (BatteryInfo.isLowAndUnplugged())
				pauseLowBatteryTorrents();
		}

		public void onChargerStateChange()
		{
			onChargingChanged(BatteryInfo.isLowAndUnplugged());
		}

		public void onBatterySettingsChanged()
		{
			onChargingChanged(BatteryInfo.isLowAndUnplugged());
		}

		/**
		 * Evaluates first and then holds the id, the same order as the connectivity job.
		 */
		public void onChargerJobStart(int jobId)
		{
			onChargerStateChange();
			registerChargerJob(jobId);
		}

		public void startMonitoring()
		{
			registerReceivers();
		}

		public void shutdown()
		{
			releaseActiveJob();
			unregisterReceivers();
		}

		public void rescheduleChargedJob()
		{
			scheduleChargedJob();
		}

		/**
		 * The job has ended, so torrents are paused again if still running, which may reschedule
		 * the job. The held id is cleared without being reported.
		 */
		public void onChargerJobShutdown()
		{
			// Pause active torrents
			pauseLowBatteryTorrents();
			clearActiveJobId();
		}

		public void registerReceivers()
		{
			// The same receiver is registered under two filters. One unregisterReceiver call in
			// unregisterReceivers removes both registrations.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				context.registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
				context.registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
			}
			
			context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}

		/**
		 * Used at application start. It only resumes torrents and never pauses them.
		 */
		public void resumeUnlessLowAndUnplugged()
		{
			if (!BatteryInfo.isLowAndUnplugged())
				resumeLowBatteryTorrents();
		}

		/**
		 * Mirrors registerReceivers: the power receiver only on O and later, the battery receiver
		 * on every version.
		 */
		public void unregisterReceivers()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				context.unregisterReceiver(powerReceiver);
			
			context.unregisterReceiver(batteryReceiver);
		}
	}
	
	/**
	 * Resumes torrents stopped for lack of storage access; run when the app comes to the
	 * foreground, where a granted permission would first show up.
	 */
	private static class StorageErrorRecovery
	{
		private TorrentCommander torrentManager;
		
		public StorageErrorRecovery()
		{
			torrentManager = new TorrentCommander();
		}
		
		public void resumeStorageErrors()
		{
			for (Torrent torrent : torrentManager.getTorrents())
				if (torrent.getError().isNoStorageAccessError())
					torrentManager.resumeTorrent(torrent.getId());
		}
	}

	/**
	 * The single worker thread that owns the engine's request side. Each loop pass waits up to one
	 * second for requests, handles them in arrival order, lets the engine run, and then checks
	 * whether the service can stop. Requests, engine callbacks and notifications are all driven
	 * from here, apart from the setters called directly on preference changes.
	 */
	private static class RequestProcessor extends Thread
	{
		private static final String TAG = RequestProcessor.class.getSimpleName();

		private LinkedBlockingQueue<Intent> intentQueue;
		/**
		 * Latched stop flag. Thread.interrupted() clears the thread's interrupt status, so the
		 * result is kept here and is not lost between checks.
		 */
		private volatile boolean interrupted;
		private TorrentCommander torrentManager;
		private TorrentManagerJni nativeManager;
		private ServiceHandle serviceHandle;
		private UnresolvedMetaDataStore unresolvedStore;
		private StorageErrorRecovery storageErrorRecovery;
		private TorrentNotifier notifier;
		private ConnectivityJobScheduler connectivityScheduler;
		private BatteryJobScheduler batteryScheduler;
		private StoragePermissionChecker permissionChecker;
		private TorrentBroadcaster eventBroadcaster;
		private FileAction mediaScanAction, mediaStoreRemoveAction;
		/**
		 * Time of the last idle check in elapsed-realtime milliseconds; it starts at construction,
		 * so the first check comes at least five seconds later.
		 */
		private long lastPollTime;

		/**
		 * Runs on the main thread in onCreate, before the thread starts. The engine gets its
		 * storage and event listener before any setting is applied, and the receivers are
		 * registered last.
		 */
		public RequestProcessor(Context context, ServiceHandle serviceHandle)
		{
			this.intentQueue = new LinkedBlockingQueue<>();
			this.interrupted = Thread.interrupted();
			this.torrentManager = new TorrentCommander();
			this.nativeManager = TorrentManagerJni.getInstance();
			this.serviceHandle = serviceHandle;
			this.unresolvedStore = DaoFactory.getUnresolvedMetaDataStore();
			this.storageErrorRecovery = new StorageErrorRecovery();
			this.notifier = new TorrentNotifier();
			// Both file actions take absolute paths, so relative torrent file names must be joined
			// with the save path first, as applyToTorrentFiles does.
			this.mediaScanAction = (File file) ->
				MyApplication.getInstance().getMediaScanner().scanPath(file.getAbsolutePath());
			this.mediaStoreRemoveAction = (File file) ->
				MyApplication.getInstance().getMediaScanner().removeFromMediaStore(file.getAbsolutePath());
			this.lastPollTime = SystemClock.elapsedRealtime();
			this.eventBroadcaster = new TorrentBroadcaster(context);
			this.connectivityScheduler = new ConnectivityJobScheduler(context);
			this.batteryScheduler = new BatteryJobScheduler(context);
			this.permissionChecker = new StoragePermissionChecker(context);

			nativeManager.setTorrentStorage(new TorrentStorageImpl());
			nativeManager.setTorrentEventListener(new TorrentEventHandler());

			setPort(AppPreferences.getTorrentPort());
			setDiscCacheSize(AppPreferences.getDiscCacheSize());
			setEncryptionPolicy(AppPreferences.getEncryptionPolicy());
			setProxy(AppPreferences.isProxyEnabled(), ProxyConfigFactory.create());
			setConnectionLimits( AppPreferences.getUploadSpeedLimit(),
								 AppPreferences.getDownloadSpeedLimit(),
								 AppPreferences.getConnectionsLimit() );
			setNetworkFeatures( AppPreferences.isDhtEnabled(),
								AppPreferences.isUtpEnabled(),
								AppPreferences.isLsdEnabled(),
								AppPreferences.isUpnpEnabled(),
								AppPreferences.isNatPmpEnabled() );

			connectivityScheduler.startMonitoring();
			batteryScheduler.startMonitoring();
		}

		/**
		 * Each handle* check only reports an error when its condition holds. It also asks the
		 * matching scheduler for a job, so the torrent can be resumed when the condition clears.
		 */
		private void handleConnectionDown(TorrentId torrentId)
		{
			if (!ConnectionChecker.isNetworkAllowed())
			{
				torrentManager.reportTorrentError(torrentId, TorrentErrorCode.connectionDownErrorCode);
				connectivityScheduler.onConnectivityJobRequest();
			}
		}

		private void handleLowBattery(TorrentId torrentId)
		{
			if (BatteryInfo.isLowAndUnplugged())
			{
				torrentManager.reportTorrentError(torrentId, TorrentErrorCode.lowBatteryErrorCode);
				batteryScheduler.rescheduleChargedJob();
			}
		}

		/**
		 * Run after a torrent is added or resumed. More than one check may report, each with its
		 * own error code.
		 */
		private void checkTorrentConditions(TorrentId torrentId)
		{
			handleConnectionDown(torrentId);
			handleLowBattery(torrentId);
			checkStorageAccess(torrentId);
		}
		
		/**
		 * Unlike isStorageDenied, this check has no Android version gate.
		 */
		private void checkStorageAccess(TorrentId torrentId)
		{
			String savePath = torrentManager.getTorrent(torrentId).getSavePath();
			
			if (!permissionChecker.hasStoragePermission() &&
				 StorageManager.getInstance().isInternal(savePath))
				torrentManager.reportTorrentError(torrentId, TorrentErrorCode.noStorageAccessErrorCode);
		}

		private void dispatchRequests(List<Intent> requests)
		{
			for (Intent intent : requests)
				handleIntent(intent);
		}

		/**
		 * Media store entries are removed before the engine deletes the torrent, because file
		 * paths are read from the torrent while it still exists.
		 */
		private void removeTorrentData(TorrentId torrentId, boolean removeDownloadedFiles)
		{
			if (removeDownloadedFiles)
				applyToTorrentFiles(torrentId, mediaStoreRemoveAction);

			nativeManager.removeTorrent(torrentId, removeDownloadedFiles);
		}

		// Applies the action to every file of the torrent
		private void applyToTorrentFiles(TorrentId torrentId, FileAction fileAction)
		{
			// Each entry from getFilePaths is resolved against the torrent's save path. For
			// example, save path /a and entry b/c.mkv give /a/b/c.mkv.
			for (String fileName : new TorrentCommander().getFilePaths(torrentId))
				fileAction.apply(new File(torrentManager.getTorrent(torrentId).getSavePath(), fileName));
		}

		/**
		 * Torrents whose metadata was still downloading are added again from their URIs. The store
		 * is cleared first, so each entry leaves it even if re-adding it fails.
		 */
		private void resumeUnresolvedTorrents()
		{
			List<UnresolvedTorrentMetaData> unresolvedTorrents = unresolvedStore.getAll();
			unresolvedStore.clear();

			for (UnresolvedTorrentMetaData unresolvedTorrent : unresolvedTorrents)
				torrentManager.addTorrent(unresolvedTorrent.getTorrentUri());
		}

		// Make a background check
		private void checkIdleShutdown()
		{
			// Time to check?
			if ((SystemClock.elapsedRealtime() - lastPollTime) < 5000)
				return;

			if (isIdle())
				serviceHandle.stopServiceIfIdle();

			lastPollTime = SystemClock.elapsedRealtime();
		}
		
		private void startForegroundNotification()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				notifier.startForegroundNotification(serviceHandle.getService());
		}

		/**
		 * Receives engine events registered in the constructor. Metadata start and receipt keep
		 * the unresolved store current; errors and finishes release the torrent, update
		 * notifications and broadcast the result.
		 */
		private class TorrentEventHandler implements TorrentEventListener
		{
			/**
			 * Drops the unresolved entry and the progress notification, since the torrent is no
			 * longer downloading.
			 */
			private void releaseTorrent(TorrentId torrentId)
			{
				unresolvedStore.remove(torrentId);
				notifier.cancelProgressNotification(torrentId);
			}
			
			/**
			 * Returns the error to report. When storage access is the cause, the error is replaced
			 * with the no-storage-access code and also stored on the engine, so
			 * StorageErrorRecovery can later find it by that code.
			 */
			private TorrentErrorCode handleStorageError(Torrent torrent, TorrentErrorCode error)
			{
				if (isStorageDenied(torrent, error))
				{
					error = TorrentErrorCode.noStorageAccessErrorCode;
					nativeManager.setTorrentError(torrent.getId(), error);
				}
				
				return error;
			}
			
			/**
			 * True only on Android M through Q (API 23 to 29), for a permission-denied error,
			 * without storage permission, on an internal save path. All four must hold.
			 */
			private boolean isStorageDenied(Torrent torrent, TorrentErrorCode error)
			{
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
					Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
					error.isPermissionDeniedError() &&
					!permissionChecker.hasStoragePermission() &&
					StorageManager.getInstance().isInternal(torrent.getSavePath());
			}
			
			/**
			 * REMOVE_TORRENT keeps the downloaded files, passing false to removeTorrent; any other
			 * setting leaves the torrent running.
			 */
			private void applyConfiguredAction(TorrentId torrentId)
			{
				switch (AppPreferences.getOnTorrentFinish())
				{
					case PAUSE_TORRENT :
						nativeManager.pauseTorrent(torrentId, true);
						break;

					case REMOVE_TORRENT :
						nativeManager.removeTorrent(torrentId, false);
						break;

					default :
						break;
				}
			}
			
			private void scanTorrentFiles(TorrentId torrentId)
			{
				RequestProcessor.this.applyToTorrentFiles(torrentId, mediaScanAction);
			}
			
			@Override
			public void onMetaDataDownloadStart(TorrentId torrentId, String torrentUri)
			{
				UnresolvedTorrentMetaData torrentMetaData = new UnresolvedTorrentMetaData(torrentId, torrentUri);
				unresolvedStore.add(torrentMetaData);
				Logger.verbose(TAG, "TorrentId: " + torrentId + " metadata download started from URI:" + torrentUri);
			}
			
			@Override
			public void onMetaDataReceived(TorrentId torrentId, String resolvedTorrentName, String torrentFilePath)
			{
				unresolvedStore.remove(torrentId);
				eventBroadcaster.sendMetadataReceivedIndication(torrentId);
				Logger.verbose(TAG, "TorrentId: " + torrentId +
						", resolvedTorrentName: " + resolvedTorrentName  + ", torrentFilePath: " + torrentFilePath); 
			}

			/**
			 * The torrent is read before the error is rewritten, so the notification shows the
			 * state the engine reported. The broadcast carries the possibly rewritten error.
			 */
			@Override
			public void onTorrentError(TorrentId torrentId, int errorCategory, int errorCode)
			{
				Torrent torrent = nativeManager.getTorrent(torrentId);
				TorrentErrorCode error = new TorrentErrorCode(errorCategory, errorCode);
				error = handleStorageError(torrent, error);
				releaseTorrent(torrentId);
				notifier.updateNotifications(torrent);
				eventBroadcaster.sendErrorIndication(torrentId, error);
				Logger.debug(TAG, "TorrentId: " + torrentId + ", error: " + error);
			}
			
			/**
			 * Files are scanned before the finish action because REMOVE_TORRENT would drop the
			 * torrent whose file list the scan reads. The notification uses the snapshot taken
			 * before that action.
			 */
			@Override
			public void onTorrentFinished(TorrentId torrentId)
			{
				Torrent torrent = nativeManager.getTorrent(torrentId);
				scanTorrentFiles(torrentId);
				applyConfiguredAction(torrentId);
				releaseTorrent(torrentId);
				notifier.updateNotifications(torrent);
				eventBroadcaster.sendFinishedIndication(torrentId);
				Logger.verbose(TAG, "TorrentId: " + torrentId + " finished");
				
				new RatePrompt().recordPositiveAction();
			}
		}

		/**
		 * An invalid id skips the condition checks and the progress notification but still sends a
		 * NOK response with the URI, so the sender is always answered.
		 */
		private void addTorrent(String torrentUri, String saveDir)
		{
			Logger.verbose(TAG, "Received ADD_TORRENT_REQ, torrentUri: " + torrentUri + ", torrentSaveDirPath: " + saveDir);

			TorrentId torrentId = nativeManager.addTorrent(torrentUri, saveDir);

			// Conditions are checked before the progress update; a torrent that a check stops may
			// therefore get no progress notification.
			if (torrentId.isValid())
			{
				checkTorrentConditions(torrentId);
				notifier.updateProgress(torrentManager.getTorrent(torrentId));
			}

			TorrentActions.ResponseStatus status = (torrentId.isValid()) ?
				TorrentActions.ResponseStatus.OK : TorrentActions.ResponseStatus.NOK;

			eventBroadcaster.sendAddResponse(torrentId, torrentUri, status);
		}

		/**
		 * Routes one queued intent by its parsed message type. Each extras key must match the one
		 * its sender used; a missing key yields null, false or 0.
		 */
		private void handleIntent(Intent intent)
		{
			TorrentActions.MessageType msgType = TorrentActions.parseMessageType(intent.getAction());
			Bundle extras = intent.getExtras();

			switch (msgType)
			{
			case TORRENT_ON_APPLICATION_START:
				onAppStart(extras.getString("TORRENT_SAVE_DIR_PATH_PARAM"));
				break;
				
			case TORRENT_ON_APPLICATION_ENTER_FOREGROUND:
				onAppEnterForeground();
				break;

			case TORRENT_NOTIFICATIONS_NEW_SETTINGS_IND:
				notifier.refreshNotifications();
				break;

			case TORRENT_BATTERY_CHARGER_STATE_CHANGE_IND:
				batteryScheduler.onChargerStateChange();
				break;

			case TORRENT_BATTERY_NEW_SETTINGS_IND:
				batteryScheduler.onBatterySettingsChanged();
				break;

			case TORRENT_CONNECTIVITY_CHANGE_IND:
				connectivityScheduler.onConnectivityChange();
				break;

			case TORRENT_CONNECTIVITY_NEW_SETTINGS_IND:
				connectivityScheduler.onSettingsChanged();
				break;

			case TORRENT_SCHEDULED_JOB_START_IND:
				onJobStart(extras.getInt("SCHEDULED_JOB_ID_PARAM"));
				break;

			case TORRENT_SCHEDULED_JOB_SHUTDOWN_IND:
				onJobShutdown(extras.getInt("SCHEDULED_JOB_ID_PARAM"));
				break;

			case TORRENT_ADD_REQ:
				addTorrent(extras.getString("TORRENT_URI_PARAM"),
						extras.getString("TORRENT_SAVE_DIR_PATH_PARAM"));
				break;

			case TORRENT_PAUSE_REQ:
				pauseTorrent((TorrentId) extras.get("TORRENT_ID_PARAM"),
						extras.getBoolean("TORRENT_GRACEFUL_PAUSE_PARAM"));
				break;

			case TORRENT_RESUME_REQ:
				resumeTorrent((TorrentId) extras.get("TORRENT_ID_PARAM"));
				break;

			case TORRENT_REMOVE_REQ:
				removeTorrent((TorrentId) extras.get("TORRENT_ID_PARAM"),
						extras.getBoolean("TORRENT_REMOVE_DOWNLOADED_FILES_PARAM"));
				break;

			case TORRENT_SET_ERROR_REQ:
				setTorrentError((TorrentId) extras.get("TORRENT_ID_PARAM"),
						(TorrentErrorCode)extras.get("TORRENT_ERROR_CODE_PARAM"));
				break;

			default:
				Logger.debug(TAG, "Wrong msg type received: " + msgType.name());
			}
		}
		
		/**
		 * Coming to the foreground retries connectivity and storage errors, but not low-battery
		 * ones.
		 */
		private void onAppEnterForeground()
		{
			connectivityScheduler.resumeIfConnected();
			storageErrorRecovery.resumeStorageErrors();
		}
		
		/**
		 * The session is restored before unresolved torrents are re-added, so restored torrents
		 * exist before any resume pass below looks for error codes.
		 */
		private void onAppStart(String torrentSaveDir)
		{
			Logger.verbose(TAG, "Received ON_APPLICATION_START, torrentSaveDir: " + torrentSaveDir);

			nativeManager.restoreTorrentSession(torrentSaveDir);
			resumeUnresolvedTorrents();
			connectivityScheduler.resumeIfConnected();
			batteryScheduler.resumeUnlessLowAndUnplugged();
		}
		
		/**
		 * Only the progress notification is cancelled; a finish or error notice for the torrent
		 * stays.
		 */
		private void pauseTorrent(TorrentId torrentId, boolean savePartialBlocks)
		{
			Logger.verbose(TAG, "Received PAUSE_TORRENT_REQ, torrentId: " + torrentId);

			nativeManager.pauseTorrent(torrentId, savePartialBlocks);
			notifier.cancelProgressNotification(torrentId);
			eventBroadcaster.sendPauseResponse(torrentId);
		}
		
		/**
		 * Files, unresolved entry and both notification slots are cleared before the response is
		 * sent.
		 */
		private void removeTorrent(TorrentId torrentId, boolean deleteFiles)
		{
			Logger.verbose(TAG, "Received REMOVE_TORRENT_REQ, torrentId: " + torrentId);

			removeTorrentData(torrentId, deleteFiles);
			unresolvedStore.remove(torrentId);
			notifier.cancelTorrentNotifications(torrentId);
			eventBroadcaster.sendRemoveResponse(torrentId);
		}

		/**
		 * The earlier finish or error notice is cleared first, since the torrent is active again;
		 * a failed check will report a fresh error.
		 */
		private void resumeTorrent(TorrentId torrentId)
		{
			Logger.verbose(TAG, "Received RESUME_TORRENT_REQ, torrentId: " + torrentId);

			nativeManager.resumeTorrent(torrentId);
			notifier.cancelInfoNotification(torrentId);
			checkTorrentConditions(torrentId);
			notifier.updateProgress(torrentManager.getTorrent(torrentId));
			eventBroadcaster.sendResumeResponse(torrentId);
		}

		/**
		 * Version gates match where each job is scheduled; an id matching neither job is ignored.
		 */
		private void onJobShutdown(int jobId)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
				jobId == OnConnectionAvailableJob.getJobId())
				connectivityScheduler.onConnectivityJobShutdown();

			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
					 jobId == OnBatteryChargedJob.getJobId())
				batteryScheduler.onChargerJobShutdown();
		}

		private void onJobStart(int jobId)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
				jobId == OnConnectionAvailableJob.getJobId())
				connectivityScheduler.onConnectivityJobStart(jobId);

			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
					 jobId == OnBatteryChargedJob.getJobId())
				batteryScheduler.onChargerJobStart(jobId);
		}
		
		private void setTorrentError(TorrentId torrentId, TorrentErrorCode code)
		{
			Logger.verbose(TAG, "Received SET_TORRENT_ERROR_REQ, torrentId: " + torrentId);
			
			nativeManager.setTorrentError(torrentId, code);
			notifier.cancelProgressNotification(torrentId);
			eventBroadcaster.sendSetErrorResponse(torrentId);
		}
		
		/**
		 * Waits up to pollDelay ms for one request, then takes everything else already queued
		 * without waiting. The first request is put back at index 0 to keep arrival order: with A
		 * taken and B, C drained, the list becomes A, B, C. On interrupt the stop flag is latched
		 * and an empty list returned.
		 */
		private List<Intent> pollRequests(int pollDelay)
		{
			List<Intent> requests = new ArrayList<>(32);

			try
			{
				Intent request = intentQueue.poll(pollDelay, TimeUnit.MILLISECONDS);

				if (request == null)
					return requests;

				intentQueue.drainTo(requests);
				requests.add(0, request);
			}
			catch (InterruptedException e)
			{
				Logger.info(TAG, "Interrupted while getting available JNI torrent manager requests");
				interrupted = true;
			}

			return requests;
		}

		/**
		 * LinkedBlockingQueue.size is thread-safe, so stopSelfIfDone can call this while the other
		 * thread is working.
		 */
		private boolean hasPendingRequests()
		{
			return (intentQueue.size() > 0);
		}

		/**
		 * Idle means an empty queue and no torrent at all, including paused or errored ones.
		 */
		private boolean isIdle()
		{
			if (hasPendingRequests())
				return false;

			return torrentManager.getTorrents().size() <= 0;
		}

		private boolean isStopRequested()
		{
			if (Thread.interrupted())
				interrupted = true;

			return interrupted;
		}

		public void shutdown()
		{
			try
			{
				// The loop only exits at its next isStopRequested check, which can be up to one
				// poll delay plus a run slice later. join waits for that before the schedulers
				// report active jobs and unregister their receivers, so the request thread no
				// longer uses them. The field is set too: code on that thread may catch and drop
				// the interrupt, as SharedPreferences does while it waits for its file to load.
				interrupted = true;
				interrupt();
				join();
				connectivityScheduler.shutdown();
				batteryScheduler.shutdown();
			}
			catch (InterruptedException e)
			{
				Logger.debug(TAG, "Interrupted while performing JNI torrent manager shutdown");
			}
		}

		public void setDiscCacheSize(int mb)
		{
			nativeManager.setCacheSize(mb);
		}

		public void setEncryptionPolicy(EncryptionPolicy policy)
		{
			nativeManager.setEncryptionPolicy(policy);
		}
		
		/**
		 * Parameters arrive as upload, download, connections and are passed to setLimits in the
		 * order connections, download, upload.
		 */
		public void setConnectionLimits(int uploadSpeedLimit, int downloadSpeedLimit,
				int connectionsLimit)
		{
			nativeManager.setLimits(connectionsLimit, downloadSpeedLimit, uploadSpeedLimit);
		}
		
		public void setNetworkFeatures(boolean dhtEnabled, boolean utpEnabled,
				boolean lsdEnabled, boolean upnpEnabled, boolean natPmpEnabled)
		{
			nativeManager.setProtocols(dhtEnabled, utpEnabled, lsdEnabled, upnpEnabled, natPmpEnabled);
		}
		
		/**
		 * When disabled, ProxyConfigFactory yields null, but that value is never passed on because
		 * disableProxy is called instead.
		 */
		public void setProxy(boolean enabled, ProxyConfig proxyConfig)
		{
			if (enabled == true)
				nativeManager.setProxy(proxyConfig);
			else
				nativeManager.disableProxy();
		}
		
		/**
		 * The queue has no capacity bound, so put only throws when the calling thread is
		 * interrupted; the intent is then logged and not queued.
		 */
		public void enqueueRequest(Intent intent)
		{
			try
			{
				intentQueue.put(intent);
			}
			catch (InterruptedException e)
			{
				Logger.debug(TAG, "Interrupted while adding JNI torrent manager request");
			}
		}

		public void setPort(int port)
		{
			nativeManager.bindListenPort(port);
		}

		/**
		 * Each pass waits at most one second for requests, so giveRunSlice and the idle check run
		 * at least about once per second even with no traffic.
		 */
		@Override
		public void run()
		{
			startForegroundNotification();
			
			while (isStopRequested() == false)
			{
				List<Intent> requests = pollRequests(1000);
				dispatchRequests(requests);
				nativeManager.giveRunSlice();
				checkIdleShutdown();
			}
		}
	}

	/**
	 * Applied to each file of a torrent; the two actions in RequestProcessor add a file to the
	 * media store or remove it.
	 */
	private static interface FileAction
	{
		void apply(File file);
	}
	
	/**
	 * Any of these six keys triggers a full proxy reconfiguration from the stored values.
	 */
	private boolean isProxyKey(String key)
	{
		return key.equals("torrentProxyEnable") ||
			   key.equals("torrentProxyHostname") ||
			   key.equals("torrentProxyPort") ||
			   key.equals("torrentProxyType") ||
			   key.equals("torrentProxyUsername") ||
			   key.equals("torrentProxyPassword");
	}
	
	private boolean isSpeedLimitKey(String key)
	{
		return key.equals("torrentDownloadSpeedLimit") ||
			   key.equals("torrentUploadSpeedLimit") ||
			   key.equals("torrentConnectionsLimit");	
	}
	
	private boolean isNetworkToggleKey(String key)
	{
		return key.equals("torrentDhtEnable") ||
			   key.equals("torrentUtpEnable") ||
			   key.equals("torrentLsdEnable") ||
			   key.equals("torrentUpnpEnable") ||
			   key.equals("torrentNatPmpEnable");
	}

	/**
	 * Returns null when the proxy is disabled; otherwise it builds the config from the stored
	 * username, port, hostname, password and type.
	 */
	private static class ProxyConfigFactory
	{
		public static ProxyConfig create()
		{
			return (!AppPreferences.isProxyEnabled()) ? null :
				   new ProxyConfig(AppPreferences.getProxyUsername(),
						   		   AppPreferences.getProxyPort(),
						   		   AppPreferences.getProxyHostname(),
						   		   AppPreferences.getProxyPassword(),
						   		   AppPreferences.getProxyType());
		}
	}
	
	// Pushes request to queue and immediately exits
	private void dispatchIntent(Intent intent)
	{
		// Called before setLastStartId, so the request is already queued when its start id becomes
		// visible to the idle check.
		requestProcessor.enqueueRequest(intent);
	}
}
