package app.rating;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppContextHolder;

/**
 * Use to trigger "rate this app" prompt dialog
 */
public class RatePrompt {

    private final String RATE_US_KEY = "RateUs";
    private final String POSITIVE_ACTION_KEY = "POSITIVE_ACTION_KEY";
    private final String WAS_RATING_GIVEN_KEY = "WAS_RATING_GIVEN_KEY";

    private SharedPreferences prefs;

    public RatePrompt() {
        // Counters live in their own preferences file and persist across launches. Renaming the
        // file or keys resets them.
        prefs = AppContextHolder.getSharedPreferences(RATE_US_KEY, Context.MODE_PRIVATE);
    }

    /**
     * How many positive actions were done so far
     */
    private long getPositiveCount() {
        return prefs.getLong(POSITIVE_ACTION_KEY, 0);
    }

    /**
     * Next positive action count
     */
    private void incrementPositiveCount() {
        // Read and write are separate steps. apply updates the in-memory value at once and writes
        // to disk later.
        long v = getPositiveCount() + 1;
        prefs.edit()
                .putLong(POSITIVE_ACTION_KEY, v)
                .apply();
    }

    /**
     * Returns true once the rating has been marked as given
     */
    private boolean wasRatingGiven() {
        return prefs.getBoolean(WAS_RATING_GIVEN_KEY, false);
    }

    public void recordPositiveAction() {
        incrementPositiveCount();
    }

    public void markRatingGiven() {
        prefs.edit()
                .putBoolean(WAS_RATING_GIVEN_KEY, true)
                .apply();
    }

    public boolean shouldPrompt() {
        if (wasRatingGiven()) {
            // don't bother user
            return false;
        }

        long actionsTriesCount = getPositiveCount();
        // With a threshold of 1, the prompt is due after the first positive action and stays due
        // until markRatingGiven.
        long requiredAttemps = 1;

        if (actionsTriesCount >= requiredAttemps) {
            return true;
        }

        return false;
    }

}
