/*
 * Writes one verbose log line for an in-house ad click, tagged with the location string given at
 * construction.
 */
package ads.inhouse;

import app.log.Logger;

public class ClickLogger {

    private static final String TAG = "b";
    private String location;

    public ClickLogger(String location) {
        this.location = location;
    }

    public void logClick() {
        Logger.verbose(TAG, "InHouse ad click at " + location);
    }

}
