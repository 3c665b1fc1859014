/*
 * Static helpers that show a one-button alert; they must be called on the UI thread of a running
 * activity, because show() displays the dialog at once.
 */
package com.melletix.melletix.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {

	/**
	 * Shows a title and message with an OK button that only closes the dialog.
	 */
	public static void errorMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Shows the fixed No Internet dialog; the activity is used only as the dialog's context.
	 */
	public static void internetConnetionErrorAlertDialog(Activity activity) {
		errorMessage(activity, "No Internet",
				"Please check your internet connection and try again.");
	}
}
