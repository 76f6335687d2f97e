/*
 * Builds a rename dialog whose positive button passes the typed name and the file to a
 * caller-supplied callback. The button's listener is attached in the show listener so that a
 * failed rename can keep the dialog open. A RenameException puts its message on the input field as
 * an error, which the watcher clears once the text changes. An IOException shows a toast and
 * closes the dialog. For a file the field is prefilled with its extension only; for a directory it
 * starts empty.
 */
package app.ui.rename;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.dialog.Dialogs;
import app.dialog.DismissBuilder;
import app.exception.RenameException;
import app.file.FileUtils;
import app.input.ClearErrorWatcher;

import java.io.File;
import java.io.IOException;

import valnonix.apps.torrent.R;

public class RenameDialogs {

    public static AlertDialog createRenameDialog(Activity activity, File file, RenameCallback callback) {
        DismissBuilder builder = new DismissBuilder(activity);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rename, null);
        final TextInputLayout nameInputLayout = view.findViewById(R.id.nameInputLayout);
        EditText nameField = nameInputLayout.findViewById(R.id.name);
        nameField.addTextChangedListener(new ClearErrorWatcher(nameInputLayout));

        fillNameField(nameField, file);

        builder.setTitle(R.string.renameDialogTitle);
        builder.setHideKeyboardOnDismiss(true);
        builder.setView(view);
        // These no-op listeners only make the buttons appear. The default positive click would
        // dismiss the dialog, so the show listener replaces it with one that dismisses only on
        // success or an I/O error.
        builder.setPositiveButton(R.string.renameButton, new Dialogs.NoOpClickListener());
        builder.setNegativeButton(R.string.cancelButton, new Dialogs.NoOpClickListener());

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            // getButton returns the button only once the dialog has been shown, which is why this
            // runs in the show listener.
            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(clickedView -> {
                try {
                    callback.rename(nameField.getText().toString(), file);
                    dialogInterface.dismiss();
                } catch (RenameException e) {
                    nameInputLayout.setError(e.getMessage());
                } catch (IOException e) {
                    Toast.makeText(activity, R.string.renameUnknownError, Toast.LENGTH_SHORT).show();
                    dialogInterface.dismiss();
                }
            });

        });

        return dialog;
    }

    private static void fillNameField(EditText nameField, File file) {
        if (file.isDirectory()) {
            return;
        }
        String name = file.getName();
        // For example, "clip.mp4" gives ".mp4", and a name without an extension gives an empty
        // field.
        String extension = FileUtils.hasExtension(name) ? "." + FileUtils.getExtensionWithoutDot(name) : "";
        nameField.setText(extension);
    }

    public interface RenameCallback {
        void rename(String name, File file) throws RenameException, IOException;
    }
}
