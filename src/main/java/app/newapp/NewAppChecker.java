/*
 * Checks a remote address for a notice that a new app exists and keeps what it finds in a private
 * preferences file. checkForNewApp fetches only when the device is online, no URL is stored yet
 * and the check timer has expired. The fetch runs as an AsyncTask whose result is saved on the
 * main thread. Callers then use isNewAppAvailable and getStoredUrl, and they record with
 * markDialogShown that the notice was shown once.
 */
package app.newapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.core.AppExecutors;
import app.network.ConnectivityChecker;
import app.url.UrlParser;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.log.Logger;
import app.prefs.ExpiryTimer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class NewAppChecker {

	private static final String TAG = "a";

	private static final String APP_SETTINGS_FILE_NAME = "NewAppNotification";
	private static final String NEW_APP_LAST_CHECK_TIME_KEY = "NEW_APP_LAST_CHECK_TIME_KEY";
	private static final String NEW_APP_URL_KEY = "NEW_APP_URL_KEY";
	private static final String NEW_APP_DIALOG_SHOWN_KEY = "NEW_APP_DIALOG_SHOWN_KEY";
	// first token a valid notification must start with
	private static final String APP_ID = "deadbeef";

	private String url;
	private SharedPreferences prefs;
	private ExpiryTimer checkTimer;
	private ConnectivityChecker network;

	public NewAppChecker(Context context, String url) {

		this.url = url;

		this.prefs = context.getSharedPreferences(APP_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
		// The expiry value passed is 3*24*60*60 = 259200.
		this.checkTimer = new ExpiryTimer(context, APP_SETTINGS_FILE_NAME,
											NEW_APP_LAST_CHECK_TIME_KEY,
												3 * 24 * 60 * 60L);
		this.network = new ConnectivityChecker(context);
	}

	private boolean hasStoredUrl() {
		return prefs.contains(NEW_APP_URL_KEY);
	}

	/**
	 * The timer is touched before the task starts, whatever the task's outcome. Once a URL is
	 * stored, no further fetches happen.
	 */
	public void checkForNewApp() {

		boolean shouldLookForNewApp = network.isOnline() &&
				!hasStoredUrl() && checkTimer.isExpired();

		if (shouldLookForNewApp) {
			checkTimer.touch();
			new FetchUrlTask(prefs, url)
					.executeOnExecutor(AppExecutors.defaultExecutor);
		}
	}

	/**
	 * Returns the empty string when no URL has been saved.
	 */
	public String getStoredUrl() {
		return prefs.getString(NEW_APP_URL_KEY, "");
	}

	public boolean isNewAppAvailable() {
		return hasStoredUrl();
	}

	public void markDialogShown(){
		prefs.edit().putBoolean(NEW_APP_DIALOG_SHOWN_KEY, true).apply();
		// apply() is async
	}

	public boolean isDialogShown(){
		return prefs.getBoolean(NEW_APP_DIALOG_SHOWN_KEY, false);
	}

	/**
	 * Static nested class holding only the preferences and URL, not the outer checker.
	 */
	private static class FetchUrlTask extends AsyncTask<Void, Void, String> {

		private SharedPreferences prefs;
		private String url;

		public FetchUrlTask(SharedPreferences prefs, String url) {
			this.prefs = prefs;
			this.url = url;
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				InputStream in = fetchResponseStream();
				if (in == null)
					return null;

				String firstLine = readFirstLine(in);
				if (firstLine == null)
					return null;

				String appUrl = parseAppUrl(firstLine);
				if(appUrl == null) {
					Logger.debug(TAG, "New app notification is invalid: " + firstLine);
				}

				return appUrl;

			} catch (Exception ex) {
				Logger.error(TAG, "Exception while checking for new app", ex);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String appUrl) {
			if (appUrl != null) {
				saveUrl(appUrl);
			}
		}

		/**
		 * A non-200 response gives null, which doInBackground treats as having nothing to save.
		 */
		private InputStream fetchResponseStream() throws IOException {

			HttpRequest request = new HttpRequest();
			request.setUrlString(url);
			request.setUseCaches(false);

			HttpResponse response = request.execute();
			if (response.getResponseCode() == 200) {
				return response.getInputStream();
			} else {
				return null;
			}
		}

		/**
		 * Reads only the first line. Closing the reader also closes the response stream, on both
		 * the normal path and the failing path.
		 */
		private String readFirstLine(InputStream in) throws IOException {

			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			try {
				line = reader.readLine();
			} catch (Throwable t) {
				try {
					reader.close();
				} catch (Throwable closeError) {
					// ignore
				}
				throw t;
			}
			reader.close();
			return line;
		}

		/**
		 * Expects the APP_ID token, a space and then the URL; tokens after the second are ignored.
		 * With fewer than two tokens, nextToken throws, and doInBackground catches that.
		 */
		private String parseAppUrl(String line) throws Exception {

			StringTokenizer st = new StringTokenizer(line, " ");
			String appId = st.nextToken();
			String appUrl = st.nextToken();

			boolean urlValid = appId.equals(APP_ID) && isValidAppUrl(appUrl);
			return urlValid ? appUrl : null;
		}

		/**
		 * Accepts the URL when either UrlParser check passes.
		 */
		private boolean isValidAppUrl(String uri) {
			return UrlParser.isHttpOrHttps(uri) || UrlParser.isMarketUrl(uri);
		}

		private void saveUrl(String appUrl) {
			prefs.edit().putString(NEW_APP_URL_KEY, appUrl).apply();
		}
	}
}
