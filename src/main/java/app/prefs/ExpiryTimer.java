/*
 * Records, in private SharedPreferences under one key, when touch was last called in whole
 * seconds. isExpired reports true once intervalSeconds have passed since then. With nothing stored
 * the time reads as 0, so the timer is expired until the first touch.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ExpiryTimer  {
	private SharedPreferences prefs;
	private String key;
	private long intervalSeconds;
	
	public ExpiryTimer(Context ctx, String name, String key, long interval) {
		this.prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.key = key;
		this.intervalSeconds = interval;
	}
	
	private long nowSeconds() {
		return System.currentTimeMillis() / 1000L;
	}
	
	private long getStoredTime() {
		return prefs.getLong(key, 0);
	}
	
	public boolean isExpired() {
		return nowSeconds() - getStoredTime() >= intervalSeconds;
	}
	public void touch() {
		prefs.edit().putLong(key, nowSeconds()).apply();
	}
}
