// Stand-in for the maker's exit library (not fetched): its more-apps page, a plain screen.
package com.hsmobile.hsexitapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MoreAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("More apps");
		setContentView(text);
	}
}
