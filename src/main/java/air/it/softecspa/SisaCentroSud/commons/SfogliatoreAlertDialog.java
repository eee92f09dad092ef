/*
 * Holds a static helper that builds an alert dialog from string resources and shows it at once.
 */
package air.it.softecspa.SisaCentroSud.commons;

import air.it.softecspa.SisaCentroSud.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dialoghi comuni dell'app
 */
public class SfogliatoreAlertDialog {

	/**
	 * The not-connected dialog that the activities show as dialog 1234.
	 */
	public static void showNoNetworkDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog can't be cancelled, so the back key or a touch outside leaves it up. Only the
		// OK button closes it.
		builder.setTitle(activity.getString(R.string.not_connected)).setMessage(activity.getString(R.string.this_app_require_wifi_or_mobile_connection)).setCancelable(false).setPositiveButton(activity.getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}
}
