package app.update;

import android.content.Context;

import f.a.b.newapp.NewAppChecker;

/**
 * Checks the fixed notification address given to NewAppChecker for a newer app version.
 */
public class UpdateNotifier extends NewAppChecker {

    public UpdateNotifier(Context context) {
        super(context, "https://apps.example/notification/new_version_torrent");
    }
}
