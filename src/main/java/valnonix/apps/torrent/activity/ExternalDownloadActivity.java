/*
 * Opens the add-download dialog for a link handed over by another app, and closes itself on any
 * dialog outcome. The activity is its own DialogCallbacks, and each of the four callbacks just
 * finishes it.
 */
package valnonix.apps.torrent.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.AddDownloadDialogs;
import app.dialog.Dialogs;

/**
 * Takes a link that another app views or sends (http, https, magnet, a .torrent file) and opens
 * the add dialog with it. The activity finishes when the dialog closes.
 */
public class ExternalDownloadActivity extends AppCompatActivity implements Dialogs.DialogCallbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A view intent carries the link as data. A send intent has none, so the shared text is
        // used instead, and with neither, the dialog receives null.
        String url = intent.getDataString();
        if (url == null)
            url = intent.getStringExtra(Intent.EXTRA_TEXT);
        AddDownloadDialogs.createAddDownloadDialogForFile(this, -1, url, this).show();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onConfirm() {
        finish();
    }

    @Override
    public void onDismissed() {
        finish();
    }

    @Override
    public void onNeutral() {
        finish();
    }
}
