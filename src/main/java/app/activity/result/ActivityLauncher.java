/*
 * Callback-based contract for starting an activity and receiving its result code and data.
 */
package app.activity.result;

import android.content.Intent;

public interface ActivityLauncher {
    interface ResultCallback {
        void onResult(int result, Intent data);
    }

    void startForResult(Intent intent, int requestCode, ResultCallback callback);
}
