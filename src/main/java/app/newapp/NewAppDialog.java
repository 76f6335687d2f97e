package app.newapp;

import android.content.Context;
import android.content.DialogInterface;

import app.core.AppStrings;
import app.dialog.Dialogs;

/**
 * Shows the new-app prompt at most once, and only after NewAppChecker has stored a URL.
 */
public class NewAppDialog {

	public interface NewAppDialogListener extends DialogInterface.OnClickListener {
		void onDialogShown();
	}

	public static void showDialog(Context context, NewAppChecker checker, final NewAppDialogListener listener) {

		if(!checker.isNewAppAvailable()){
			//no app available
			return;
		}

		if(checker.isDialogShown()){
			//already shown
			//dialog shown is stored in checker (prefs)
			return;
		}

		// The listener receives the button clicks. The shown flag is set and onDialogShown is
		// called right after show() returns, before the user answers.
		Dialogs.buildTwoButtonDialog(context, -1, AppStrings.msg_new_app_title, AppStrings.msg_new_app_msg,
									AppStrings.msg_new_app_btn_ok, AppStrings.msg_new_app_btn_no,
										listener).show();

		checker.markDialogShown();
		listener.onDialogShown();
	}
}
