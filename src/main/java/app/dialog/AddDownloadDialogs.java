/*
 * Builds the add-download dialog, whose URL and file name fields are prefilled and whose buttons
 * start a torrent or a plain download, or open the URL. The short factory methods all funnel into
 * createAddDownloadDialogWithOptions, supplying an empty URL or name, a -1 title info id and no-op
 * callbacks where the caller gives none. The positive and neutral buttons get placeholder
 * listeners at build time and their real listeners once the dialog is shown. As a result, an empty
 * URL leaves the dialog open with an error instead of closing it. The caller's DialogCallbacks
 * hear which button closed the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.file.FileUtils;
import app.input.ClearErrorWatcher;
import app.input.InputLayouts;
import app.share.IntentLauncher;
import app.url.UrlParser;
import app.torrent.status.DownloadFileNames;
import app.torrent.status.TorrentLinks;

import valnonix.apps.torrent.R;
import valnonix.apps.torrent.dm.DownloadController;
import valnonix.apps.torrent.torrentmanager.TorrentCommander;

public class AddDownloadDialogs {
    public static AlertDialog createAddDownloadDialog(@NonNull final Activity activity)
    {
        return createAddDownloadDialogWithUrl(activity, "");
    }

    public static AlertDialog createAddDownloadDialogWithUrlAndName(final Activity activity, final String filename, final String url)
    {
        // -1 is passed as the title info id and the callbacks do nothing, so a caller of this
        // overload gets no notice of how the dialog closed.
        return createAddDownloadDialogWithOptions(activity, -1, filename, url, new Dialogs.NoOpDialogCallbacks());
    }

    public static AlertDialog createAddDownloadDialogWithUrl(@NonNull final Activity activity, final String url)
    {
        return createAddDownloadDialogWithUrlAndName(activity, "", url);
    }

    public static AlertDialog createAddDownloadDialogForFile(@NonNull final Activity activity, final int titleInfoId, final String specificFileUrl, @NonNull final Dialogs.DialogCallbacks dialogCallbacks)
    {
        // The name field is prefilled from DownloadFileNames.resolveFileName; if that returns null
        // or empty, fillDialogFields still derives a name from the URL.
        String filename = DownloadFileNames.resolveFileName(specificFileUrl);
        return createAddDownloadDialogWithOptions(activity, titleInfoId, filename, specificFileUrl, dialogCallbacks);
    }

    public static AlertDialog createAddDownloadDialogWithOptions(@NonNull final Activity activity,
                                                              final int titleInfoId, @Nullable final String defaultFilename, @Nullable final String defaultUrl,
                                                              @NonNull final Dialogs.DialogCallbacks dialogCallbacks)
    {
        // DismissBuilder is used so setHideKeyboardOnDismiss can be applied below; the view is
        // inflated with a null parent because the dialog supplies its own container.
        final DismissBuilder builder = new DismissBuilder(activity);
        final View dialogRootView = LayoutInflater.from(activity).inflate(R.layout.dialog_add_download, null);
        final TextInputLayout inputLayout = dialogRootView.findViewById(R.id.urlInputLayout);
        final EditText filenameEdit = dialogRootView.findViewById(R.id.filename);
        // The URL field is looked up inside its TextInputLayout, and ClearErrorWatcher is attached
        // so an error shown for an empty URL goes away once the user edits the field.
        final EditText urlEdit = inputLayout.findViewById(R.id.url);
        urlEdit.addTextChangedListener(new ClearErrorWatcher(inputLayout));
        fillDialogFields(filenameEdit, urlEdit, defaultFilename, defaultUrl);
        Dialogs.applyTitleAndIcon(builder, activity.getString(R.string.addDownloadDialogTitle), titleInfoId);
        builder.setHideKeyboardOnDismiss(true);
        builder.setView(dialogRootView);
        builder.setOnCancelListener(dialog -> dialogCallbacks.onCancel());
        builder.setPositiveButton(R.string.addDownloadDialogPositiveButton, new Dialogs.NoOpClickListener());
        // The negative button keeps the default close behaviour and reports it as onNeutral;
        // cancelling with back or an outside tap reports onCancel instead.
        builder.setNegativeButton(R.string.addDownloadDialogNegativeButton, (dialog, which) -> dialogCallbacks.onNeutral());
        // The neutral open-URL button is added only when the prefilled URL is not a torrent link.
        if (!TorrentLinks.isTorrentLink(defaultUrl))
        {
            builder.setNeutralButton(R.string.addDownloadDialogNeutralButton, new Dialogs.NoOpClickListener());
        }
        // AlertDialog creates its buttons only when shown, so the real listeners are installed
        // from the OnShowListener; setting a listener directly on the Button replaces the
        // framework's automatic dismiss.
        final AlertDialog dialog = builder.create();
        // Keeps dialog open on button click
        dialog.setOnShowListener(dialogInterface ->
        {
            //Override default dialog positive button
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){
                // Reads the name and URL, starts the download, then reports onConfirm and
                // dismisses. If the URL field is empty, getTextOrShowError returns null and shows
                // the error, and the dialog stays open with nothing started.
                @Override
                public void onClick(View view)
                {
                    String filename = filenameEdit.getText().toString();
                    String url = InputLayouts.getTextOrShowError(activity, urlEdit, inputLayout, R.string.addDownloadDialogNoUrlErrorMsg);
                    if (url == null)
                    {
                        return;
                    }
                    startDownload(filename, url);
                    dialogCallbacks.onConfirm();
                    dialogInterface.dismiss();
                }

                // Torrent links go to TorrentCommander and the name field is ignored for them; any
                // other URL is queued with DownloadController.
                private void startDownload(String filename, String url)
                {
                    if (TorrentLinks.isTorrentLink(url))
                    {
                        addTorrent(url);
                    }
                    else
                    {
                        enqueueDownload(filename, url);
                    }
                }

                private void enqueueDownload(String filename, String url)
                {
                    DownloadController downloadController = new DownloadController();
                    // An empty name field falls back to the URL-only enqueueDownload; any
                    // non-empty text, even whitespace, goes to enqueueDownloadNamed as typed.
                    if (filename.length() > 0)
                    {
                        downloadController.enqueueDownloadNamed(filename, url);
                    }
                    else
                    {
                        downloadController.enqueueDownload(url);
                    }
                }

                private void addTorrent(String url)
                {
                    TorrentCommander torrentCommander = new TorrentCommander();
                    torrentCommander.addTorrent(url);
                }
            });

            //Override default dialog neutral button
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(view -> {
                // Same empty-URL check as the positive button, so an empty field keeps the dialog
                // open with the error shown.
                String url = InputLayouts.getTextOrShowError(activity, urlEdit, inputLayout, R.string.addDownloadDialogNoUrlErrorMsg);
                if (url == null)
                {
                    return;
                }
                // Opens the URL without starting a download, then closes the dialog.
                openUrl(activity, url);
                // This path reports onDismissed rather than onConfirm.
                dialogCallbacks.onDismissed();
                dialogInterface.dismiss();
            });
        });
        return dialog;
    }

    /**
     * Names that DownloadFileNames treats as playable are opened with a plain view intent; every
     * other URL goes through openUrlWithMime. Null or empty input does nothing.
     */
    private static void openUrl(@NonNull Activity activity, @Nullable String url)
    {
        if (url == null || url.isEmpty())
        {
            return;
        }
        if (DownloadFileNames.isPlayableName(url))
        {
            IntentLauncher.openUriView(activity, url);
        }
        else
        {
            IntentLauncher.openUrlWithMime(activity, url);
        }
    }

    /**
     * A missing name is derived from the URL: torrent links through TorrentLinks.resolveLink,
     * anything else through FileUtils.getFileName of the parsed URL path. Null values are written
     * as empty text.
     */
    private static void fillDialogFields(@NonNull EditText filenameEdit, @NonNull EditText urlEdit, @Nullable String defaultFilename, @Nullable String defaultUrl)
    {
        if (defaultFilename == null || defaultFilename.length() == 0){
            if (TorrentLinks.isTorrentLink(defaultUrl))
            {
                defaultFilename = TorrentLinks.resolveLink(defaultUrl);
            }
            else
            {
                defaultFilename = FileUtils.getFileName(UrlParser.getPath(defaultUrl));
            }
        }
        filenameEdit.setText(defaultFilename == null ? "" : defaultFilename);
        urlEdit.setText(defaultUrl == null ? "" : defaultUrl);
    }
}
