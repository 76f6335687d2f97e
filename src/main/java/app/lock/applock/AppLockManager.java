/*
 * Decides when to put a PIN screen in front of the app and stores the PIN settings in the default
 * SharedPreferences. As an ActivityTracker listener it records the last non-PIN activity started
 * and whether a PinActivity is showing. It saves a last-active timestamp when the app goes to the
 * background. On return to the foreground, shouldLock weighs that timestamp against the timeout
 * and the stored flags, then starts lockActivityClass. open and savePin with a PIN attach the
 * listener; close and savePin with null detach it.
 */
package app.lock.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.core.ActivityTracker;
import app.lifecycle.callback.ActivityLifecycleListener;
import app.log.Logger;
import app.lock.PinStore;
import app.lock.ui.PinActivity;

import java.util.HashSet;
import java.util.Set;

public class AppLockManager implements PinStore, ActivityLifecycleListener {

  /**
   * Single instance: arguments to later getInstance calls are ignored once the first call has
   * built it.
   */
  private static AppLockManager instance;
  private Application application;
  private SharedPreferences prefs;
  private Class lockActivityClass;
  private ActivityTracker tracker;
  private boolean lockActivityStarted = false;
  private Set<String> excludedActivities;

  /**
   * Class of the last started activity that was not a PinActivity; used to skip locking and
   * timestamping for excluded screens.
   */
  private Class<?> lastActivityClass;

  /**
   * Mode reported by the started PinActivity; resetState restores 4, the same value
   * onAppForeground puts in the "type" extra.
   */
  private int lockMode;

  private AppLockManager(Application application, Class lockActivityClass, ActivityTracker tracker) {
    this.application = application;
    this.lockActivityClass = lockActivityClass;
    excludedActivities = new HashSet<>();
    this.tracker = tracker;
    prefs = PreferenceManager.getDefaultSharedPreferences(application);
    resetState();
  }

  public static AppLockManager getInstance(
      Application application, Class lockActivityClass, ActivityTracker tracker) {
    if (instance == null) {
      instance = new AppLockManager(application, lockActivityClass, tracker);
    }
    return instance;
  }

  private long getLastActiveMillis() {
    return prefs.getLong("LAST_ACTIVE_MILLIS", 0);
  }

  private void resetState() {
    lockActivityStarted = false;
    lockMode = 4;
  }

  private void saveActiveTime() {
    prefs.edit().putLong("LAST_ACTIVE_MILLIS", System.currentTimeMillis()).apply();
  }

  /**
   * The order matters: a cancelled challenge or verify-on-start forces a lock even with no PIN
   * stored. Otherwise a PinActivity already started in mode 4 prevents a second one, and excluded
   * activities and a missing PIN never lock. Only then does elapsed time decide.
   */
  private boolean shouldLock() {
    if (isChallengeCancelled()) {
      return true;
    }
    if (isVerifyPinOnStart()) {
      return true;
    }
    if (lockActivityStarted && lockMode == 4) {
      return false;
    }
    if (isExcludedActivity(lastActivityClass)) {
      return false;
    }
    if (!isPinSet()) {
      return false;
    }
    long lastActiveMillis = getLastActiveMillis();
    long currentTimeMillis = System.currentTimeMillis();
    // Example: with the default 10000 ms timeout, last active 8000 ms ago gives diff 8000 <=
    // 10000, so no lock; if no timestamp was ever saved, lastActiveMillis is 0 and the app locks.
    long diff = currentTimeMillis - lastActiveMillis;
    long timeout = getTimeoutMillis();
    // No lock while the app was last active within the timeout
    if (lastActiveMillis > 0 && diff <= timeout) {
      Logger.verbose("AppLockImpl", "no enough timeout " + diff + " for " + timeout);
      return false;
    }
    return true;
  }

  @Override
  public void open() {
    // ActivityTracker.addListener ignores duplicates, so repeated open calls leave one
    // registration.
    tracker.addListener(this);
  }

  @Override
  public void setVerifyPinOnStart(boolean shouldVerifyPinOnStart) {
    prefs.edit().putBoolean("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY", shouldVerifyPinOnStart).apply();
  }

  @Override
  public boolean isPinSet() {
    return prefs.contains("PASSCODE");
  }

  @Override
  public void setShowForgot(boolean showForgot) {
    prefs.edit().putBoolean("SHOW_FORGOT_PREFERENCE_KEY", showForgot).apply();
  }

  @Override
  public void reset() {
    setVerifyPinOnStart(true);
  }

  @Override
  public void setLogoId(int logoId) {
    prefs.edit().putInt("LOGO_ID_PREFERENCE_KEY", logoId).apply();
  }

  @Override
  public boolean savePin(String pin) {
    if (pin == null) {
      prefs.edit().remove("PASSCODE").apply();
      close();
    } else {
      prefs.edit().putString("PASSCODE", pin).apply();
      open();
    }
    return true;
  }

  @Override
  public void onAppForeground() {
    // This runs after the tracker's onActivityStarted, so lastActivityClass and
    // lockActivityStarted already describe the activity coming to the front.
    if (shouldLock()) {
      Intent intent = new Intent(application, lockActivityClass);
      intent.putExtra("type", 4);
      // The intent is started from the Application context rather than an Activity, which requires
      // FLAG_ACTIVITY_NEW_TASK.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      application.startActivity(intent);
    } else {
      // When no lock is needed, the visit counts as activity and restarts the timeout, unless the
      // lock screen or an excluded activity is in front.
      if (!lockActivityStarted && !isExcludedActivity(lastActivityClass)) {
        saveActiveTime();
      }
    }
  }

  @Override
  public void setChallengeCancelled(boolean cancelled) {
    prefs.edit().putBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", cancelled).apply();
  }

  @Override
  public void close() {
    tracker.removeListener(this);
  }

  @Override
  public boolean verifyPin(String pin) {
    // equals is called on the stored value, so a null pin always yields false.
    return prefs.getString("PASSCODE", "").equals(pin);
  }

  @Override
  public void setLockTimeout(long timeoutMillis) {
    prefs.edit().putLong("TIMEOUT_MILLIS_PREFERENCE_KEY", timeoutMillis).apply();
  }

  @Override
  public boolean isForgotShown(int type) {
    boolean showForgot = prefs.getBoolean("SHOW_FORGOT_PREFERENCE_KEY", true);
    // Types 0 and 3 never show the forgot option, even when the preference allows it.
    return showForgot && type != 0 && type != 3;
  }

  @Override
  public int getLogoId() {
    return prefs.getInt("LOGO_ID_PREFERENCE_KEY", -1);
  }

  @Override
  public void onActivityCreated(Activity activity) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    // A PinActivity records its mode and leaves lastActivityClass unchanged; any other activity
    // clears the lock state and becomes the last activity.
    if (activity instanceof PinActivity) {
      lockActivityStarted = true;
      PinActivity pinActivity = (PinActivity) activity;
      lockMode = pinActivity.getMode();
    } else {
      resetState();
      lastActivityClass = activity.getClass();
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {

  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityStopped(Activity activity) {
    // Stopping the PIN screen clears the flag and mode, so the next foreground check evaluates
    // from scratch.
    if (activity instanceof PinActivity) {
      resetState();
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }

  @Override
  public void onAppBackground() {
    // The timestamp is not refreshed while the PIN screen or an excluded activity is in front, so
    // those screens do not extend the timeout.
    if (!lockActivityStarted && !isExcludedActivity(lastActivityClass)) {
      saveActiveTime();
    }
  }

  @Override
  public void addExcludedActivity(Class<?> activityClass) {
    if (activityClass != null) {
      // Stored by class name, and isExcludedActivity matches by name; null is ignored.
      excludedActivities.add(activityClass.getName());
    }
  }

  public long getTimeoutMillis() {
    // Defaults to 10000 ms when no timeout has been saved.
    return prefs.getLong("TIMEOUT_MILLIS_PREFERENCE_KEY", 10000);
  }

  public boolean isExcludedActivity(Class<?> activity) {
    return activity != null && excludedActivities.contains(activity.getName());
  }

  public boolean isChallengeCancelled() {
    return prefs.getBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", false);
  }

  public boolean isVerifyPinOnStart() {
    return prefs.getBoolean("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY", false);
  }
}
