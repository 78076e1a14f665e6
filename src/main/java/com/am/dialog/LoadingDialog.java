/*
 * A title-less Dialog whose content is built in code: a row holding a spinner and, when a message
 * is given, a text label beside it.
 */
package com.am.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with an optional message, shown while work runs.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		super(context);
		// Must come before setContentView, since requesting a window feature after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		layout.addView(new ProgressBar(context));
		if (message != null) {
			TextView text = new TextView(context);
			// Gives the label the platform's message id, so code can find it by that id.
			text.setId(android.R.id.message);
			text.setText(message);
			text.setPadding(24, 0, 0, 0);
			layout.addView(text);
		}
		setContentView(layout);
	}
}
