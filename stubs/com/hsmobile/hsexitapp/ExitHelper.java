// Stand-in for the maker's exit library (not fetched), written from its callers: on back it asks
// whether to leave; yes tells the listener and closes the screen, no stays.
package com.hsmobile.hsexitapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ExitHelper {

	private final Activity activity;
	private ExitListener listener;
	private AlertDialog dialog;

	public ExitHelper(Activity activity, boolean showMoreApps) {
		this.activity = activity;
	}

	public void setListener(ExitListener listener) {
		this.listener = listener;
	}

	public void onBackPressed() {
		dialog = new AlertDialog.Builder(activity).setMessage("Do you want to exit?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (listener != null)
							listener.onExit();
						activity.finish();
					}
				}).setNegativeButton("No", null).show();
	}

	public void onActivityResult(int requestCode, int resultCode) {
	}

	public void onDestroy(Activity activity) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
