/*
 * Points NewAppChecker at this app's new-version notification address; all checking is inherited.
 */
package app.update;

import android.content.Context;

import app.newapp.NewAppChecker;

public class UpdateNotifier extends NewAppChecker {

    public UpdateNotifier(Context context) {
        super(context, "https://apps.example/notification/new_version_torrent");
    }
}
